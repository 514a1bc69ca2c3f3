/*
 * Plain holder for one main-page list row. Every field is a string, so the icon is a drawable name
 * rather than a resource id, and the activity is a class name rather than a Class.
 */
package com.zalsario.learning.data;

/*
 * 主页上ListView的一个选项：图标、标题、说明和要打开的Activity
 */
public class MainItem {
    private String icon;// 图标，R.drawable中的名字
    private String title;// 标题
    private String remark;// 说明
    private String activity;// 点击后打开的Activity类名

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
}
