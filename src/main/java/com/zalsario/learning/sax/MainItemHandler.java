/*
 * SAX handler that builds a MainItemResource from an XML list of item elements. startDocument
 * creates a fresh resource. Each <item> start makes a new MainItem, and its child elements title,
 * icon, remark and activity set currentstate so that the next characters callback stores that text
 * into the matching field. At </item> the current item is appended to the resource's list, which
 * callers read through getMainItemResource once parsing ends.
 */
package com.zalsario.learning.sax;

import com.zalsario.learning.data.MainItem;
import com.zalsario.learning.data.MainItemResource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * 进行对item节点的解析
 */
public class MainItemHandler extends DefaultHandler {
    public static final int ICON = 1;
    public static final int TITLE = 2;
    public static final int ACTIVITY = 3;
    public static final int REMARK = 4;
    private String resultStr;// 结果字符串
    private MainItem mainItem;
    private MainItemResource mainItemResource;
    /**
     * 0 means incoming text is ignored; any start tag other than item and the four child names
     * sets it back to 0.
     */
    private int currentstate = 0;// 用于判断标签的变量

    public String getResultStr() {
        return resultStr;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }

    public MainItem getMainItem() {
        return mainItem;
    }

    public void setMainItem(MainItem mainItem) {
        this.mainItem = mainItem;
    }

    public MainItemResource getMainItemResource() {
        return mainItemResource;
    }

    public void setMainItemResource(MainItemResource mainItemResource) {
        this.mainItemResource = mainItemResource;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Only the first characters callback after a child start tag is stored, because each case
        // resets the state to 0. Whitespace between elements then falls to the default case and is
        // ignored.
        String theString = new String(ch, start, length);
        switch (currentstate) {
        case ICON:
            mainItem.setIcon(theString);
            currentstate = 0;
            break;
        case TITLE:
            mainItem.setTitle(theString);
            currentstate = 0;
            break;
        case ACTIVITY:
            mainItem.setActivity(theString);
            currentstate = 0;
            break;
        case REMARK:
            mainItem.setRemark(theString);
            currentstate = 0;
            break;

        default:
            break;
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endDocument()
     */
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        // Matching uses localName, so items are added only when the parser reports local names; an
        // empty localName never equals item.
        if (localName.equals("item")) {
            mainItemResource.getMainItemList().add(mainItem);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startDocument()
     */
    @Override
    public void startDocument() throws SAXException {
        // A MainItem is created here as well, so text that arrives before the first <item> still
        // has an object to land in.
        mainItem = new MainItem();
        mainItemResource = new MainItemResource();
    }

    /*
     * (non-Javadoc)
     * @see
     * org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
     * java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
        if (localName.equals("item")) {
            mainItem = new MainItem();
        } else if (localName.equals("title")) {
            currentstate = TITLE;
        } else if (localName.equals("icon")) {
            currentstate = ICON;
        } else if (localName.equals("remark")) {
            currentstate = REMARK;
        } else if (localName.equals("activity")) {
            currentstate = ACTIVITY;
        } else {
            currentstate = 0;
        }
    }

}
