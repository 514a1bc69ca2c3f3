/*
 * Holds the parsed home-screen items and turns them into row maps for a ListView adapter.
 * GetAllItemsForListView maps each MainItem to a HashMap with keys icon, title and remark. For the
 * icon, the item's icon name is looked up by reflection as a field of R.drawable to get its
 * resource id. If any name has no matching drawable field, the whole call returns null rather than
 * a partial list.
 */
package com.zalsario.learning.data;

import com.zalsario.learning.R;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 进行对主页上ListView界面资源类的结合
 */
public class MainItemResource {
    private ArrayList<MainItem> mainItemList = new ArrayList<MainItem>();

    public ArrayList<MainItem> getMainItemList() {
        return mainItemList;
    }

    public void setMainItemList(ArrayList<MainItem> mainItemList) {
        this.mainItemList = mainItemList;
    }

    public ArrayList GetAllItemsForListView() {

        try {
            // 定义选项的列表
            ArrayList items = new ArrayList();
            // 进行选项的填充
            int len = mainItemList.size();
            for (int i = 0; i < len; i++) {
                HashMap map = new HashMap();
                // getInt is given this, but for a static field the object argument is ignored.
                int id = R.drawable.class.getField(mainItemList.get(i)
                        .getIcon()).getInt(this);

                map.put("icon", id);
                map.put("title", mainItemList.get(i).getTitle());
                map.put("remark", mainItemList.get(i).getRemark());
                items.add(map);

            }
            return items;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (NoSuchFieldException e) {
            return null;
        }

    }

}
