/*
 * Builds a video URL from a lesson file name by splitting the base name on underscores and
 * reordering its parts.
 */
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
		String[] nameParts = null;
		
		//扩展名前的点的位置
		int pointIdx = lessonItemRaw.lastIndexOf(".");
		
		//分割文件名，并存到数组中
		nameParts = lessonItemRaw.substring(0, pointIdx).split("_");
		
		//文件扩展名
		String wjkzm = lessonItemRaw.substring(pointIdx);
		System.out.println(nameParts[0]);
		if(nameParts.length == 3){
			// E.g. "ABCDEFGH_X_Y.mp4" gives "ABCDEFG_Y_X.mp4"; a first part shorter than seven
			// characters throws.
			lessonItem = nameParts[0].substring(0,7) + "_" +nameParts[2] + "_" + nameParts[1] + wjkzm;
		}else if(nameParts.length == 4){
			//文件名是否包含FX
			if(lessonItemRaw.indexOf("FX") == -1){
				// Only the first three parts pass through nameToNum; parts without a match are
				// skipped.
				for(int i=0;i<nameParts.length-1;i++){
					if(NameToBroad.nameToNum(nameParts[i]) != null){
						lessonItem += NameToBroad.nameToNum(nameParts[i])+"_";
					}
				}
				lessonItem += nameParts[nameParts.length-1] + wjkzm;
			}else{
				lessonItem = nameParts[0].substring(0,7) + "_" + nameParts[2] + nameParts[3] + "_" + nameParts[1] + wjkzm;
				
			}
		}
		// Other part counts leave lessonItem empty, so the URL ends in a slash.
		String path = "http://video.school.example/" + nameParts[0].substring(0,7) +"/"+ lessonItem;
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
		// Reached when str has no uppercase letter, digit or hyphen, e.g. "abc".
		return null;
	}
}
