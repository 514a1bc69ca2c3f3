package com.zalsario.learning.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameToBroad {
	/**
	 * 文件名转换为视频URL地址
	 * @param lessonItemRaw
	 * @return
	 */
	public static String nameTrans(String lessonItemRaw){
		//处理视频URL地址
		String lessonItem = "";
		String[] xmlArray = null;
		
		//扩展名前的点的位置
		int pointIdx = lessonItemRaw.lastIndexOf(".");
		
		//分割文件名，并存到数组中
		xmlArray = lessonItemRaw.substring(0, pointIdx).split("_");
		
		//文件扩展名
		String wjkzm = lessonItemRaw.substring(pointIdx);
		System.out.println(xmlArray[0]);
		if(xmlArray.length == 3){
			lessonItem = xmlArray[0].substring(0,7) + "_" +xmlArray[2] + "_" + xmlArray[1] + wjkzm;
		}else if(xmlArray.length == 4){
			//文件名是否包含FX
			if(lessonItemRaw.indexOf("FX") == -1){
				for(int i=0;i<xmlArray.length-1;i++){
					if(NameToBroad.nameToNum(xmlArray[i]) != null){
						lessonItem += NameToBroad.nameToNum(xmlArray[i])+"_";
					}
				}
				lessonItem += xmlArray[xmlArray.length-1] + wjkzm;
			}else{
				lessonItem = xmlArray[0].substring(0,7) + "_" + xmlArray[2] + xmlArray[3] + "_" + xmlArray[1] + wjkzm;
				
			}
		}
		String path = "http://video.school.example/" + xmlArray[0].substring(0,7) +"/"+ lessonItem;
		return path;
	}

	/**
	 * 提取第一段由大写字母、数字或连字符组成的内容
	 * @param str
	 * @return
	 */
	public static  String nameToNum(String str) {
		Pattern p = Pattern.compile("[A-Z0-9-]+");
		Matcher matcher = p.matcher(str);
		if (matcher.find()) {
			int i = matcher.start();
			if (i < matcher.end()) {
				return matcher.group();
			}
		}
		return null;
	}
}
