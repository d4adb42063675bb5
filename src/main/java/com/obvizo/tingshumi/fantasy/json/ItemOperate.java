/*
 * Static wrappers that call the TingShuService web service, parse its JSON replies through
 * JsonUtils and copy each parsed record into a model object such as Node or KeyWord. Each call
 * creates its own service instance, and no state is shared between calls. Every method except
 * getItemFromHot catches exceptions inside it, prints the trace and returns a default result, so
 * callers see a failed request as an empty list, an empty string or a default value.
 * getItemNumByParentCode also throws when its reply is not a number, and getItemFromHot lets every
 * exception reach the caller.
 */
package com.obvizo.tingshumi.fantasy.json;

import android.util.Log;

import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.model.ContentItem;
import com.obvizo.tingshumi.fantasy.model.KeyWord;
import com.obvizo.tingshumi.fantasy.model.Node;
import com.obvizo.tingshumi.fantasy.webservice.TingShuService;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ItemOperate {
    /**
     * update download number
     *
     * @throws java.net.SocketTimeoutException
     */
    public static void updateDownNum(String code, String imei, String mac) throws SocketTimeoutException {
        // The server's reply is only logged, and any failure is printed and swallowed, so the
        // caller learns nothing about the outcome.
        TingShuService tsService;
        try {
            tsService = new TingShuService();
            String rltString = tsService.updateDownNum(code, imei, mac);
            Log.v("updateDownNum", rltString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update click rate
     *
     * @throws java.net.SocketTimeoutException
     */
    public static void updateClickNum(String code, String imei, String mac) throws SocketTimeoutException {
        // Works the same way as updateDownNum: the reply is logged and failures are swallowed.
        TingShuService tsService;
        try {
            tsService = new TingShuService();
            String rltString = tsService.updateClickNum(code, imei, mac);
            Log.v("updateClickNum", rltString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update keyword
     *
     * @throws java.net.SocketTimeoutException
     */
    public static void updateKeywordByBook(String name, String code) throws SocketTimeoutException {
        // The reply is logged under the tag "updateClickNum".
        TingShuService tsService;
        try {
            tsService = new TingShuService();
            String rltString = tsService.updateKeywordByBook(name, code);
            Log.v("updateClickNum", rltString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get soft version code from the first returned item
     *
     * @throws java.net.SocketTimeoutException
     */
    public static String getVersionCode(String softwareCode) throws SocketTimeoutException {
        // Reads only the first parsed item into a Node and returns that Node's IsOver value, which
        // is copied from the item's Status field. If the reply is empty or any step fails, a fresh
        // Node is returned, and the result is whatever its getIsOver gives by default.
        TingShuService tsService;
        Node node = new Node();
        try {
            tsService = new TingShuService();
            String rltString = tsService.getVersionCode(softwareCode);
            // The id stays 0 because only one item is read.
            int id = 0;
            List<Items> lk = new LinkedList<Items>();
            lk = JsonUtils.parseItem(rltString);
            if (lk.size() > 0) {
                Items i = lk.get(0);
                node.setCode(i.getCode());
                node.setName(i.getName());
                node.setFlag(i.getFlag());
                node.setURL(i.getPath());
                // Counts arrives as text. A non-numeric value throws NumberFormatException, which
                // is caught below, so the fields set after this line stay unset, IsOver included.
                node.setCount(Integer.parseInt(i.getCounts()));
                node.setId(id);
                node.setDownURL(i.getDownUrl());
                // Here the broadcaster comes from Author, while the list methods below take it
                // from Broadcaster.
                node.setBroadcaster(i.getAuthor());
                node.setBriefIntroduction(i.getRemark());
                node.setIsOver(i.getStatus());
                node.setPicURL(i.getCover());
                node.setUpdateTime(i.getUpTime());
                node.setType(i.getType());
                node.setFavourites(i.getPopular());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return node.getIsOver();
    }

    /**
     * @throws java.net.SocketTimeoutException
     */
    public static String getWeibo2000(String mac, String ip, String vendorName, String user)
            throws SocketTimeoutException {
        // Returns the service's raw reply unparsed, or the empty string if the call fails.
        TingShuService tsService = null;
        String result = "";
        try {
            tsService = new TingShuService();
            result = tsService.insertMicroBlog(mac, ip, vendorName, user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * search by code
     *
     * @throws java.net.SocketTimeoutException
     */
    public static List<Node> getItemByCode(String code) throws SocketTimeoutException {
        TingShuService tsService = null;
        // The list is created before the try, so any failure returns it empty rather than null.
        List<Node> list = new ArrayList<Node>();
        try {
            tsService = new TingShuService();
            String rltString = tsService.getItemByCode(code);
            int id = 0;
            List<Items> lk = new LinkedList<Items>();
            // Gson gives null for a null or empty reply, so lk.size() then throws; the catch
            // swallows it and the empty list is returned.
            lk = JsonUtils.parseItem(rltString);
            if (lk.size() > 0) {
                // Each parsed item becomes one Node, in reply order, with ids numbered 0, 1, 2 and
                // so on.
                for (Items i : lk) {
                    Node node = new Node();
                    node.setCode(i.getCode());
                    node.setName(i.getName());
                    node.setFlag(i.getFlag());
                    node.setURL(i.getPath());
                    // If Counts is not numeric, the loop stops at that item, and the nodes already
                    // added are still returned.
                    node.setCount(Integer.parseInt(i.getCounts()));
                    node.setId(id++);
                    node.setDownURL(i.getDownUrl());
                    node.setBroadcaster(i.getBroadcaster());
                    node.setBriefIntroduction(i.getRemark());
                    node.setIsOver(i.getStatus());
                    node.setPicURL(i.getCover());
                    node.setUpdateTime(i.getUpTime());
                    node.setType(i.getType());
                    node.setFavourites(i.getPopular());
                    list.add(node);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Search by keyword
     *
     * @throws java.net.SocketTimeoutException
     */
    public static List<Node> getItemBySearch(String keyword, int num, int albumId) throws SocketTimeoutException {
        // Uses the same item-to-Node mapping as getItemByCode; keyword, num and albumId are passed
        // to the service unchanged.
        TingShuService tsService = null;
        List<Node> list = new ArrayList<Node>();
        try {
            tsService = new TingShuService();
            String rltString = tsService.getItemBySearch(keyword, num, albumId);
            int id = 0;
            List<Items> lk = new LinkedList<Items>();
            lk = JsonUtils.parseItem(rltString);
            if (lk.size() > 0) {
                for (Items i : lk) {
                    Node node = new Node();
                    node.setCode(i.getCode());
                    node.setName(i.getName());
                    node.setFlag(i.getFlag());
                    node.setURL(i.getPath());
                    node.setCount(Integer.parseInt(i.getCounts()));
                    node.setId(id++);
                    node.setDownURL(i.getDownUrl());
                    node.setBroadcaster(i.getBroadcaster());
                    node.setBriefIntroduction(i.getRemark());
                    node.setIsOver(i.getStatus());
                    node.setPicURL(i.getCover());
                    node.setUpdateTime(i.getUpTime());
                    node.setType(i.getType());
                    node.setFavourites(i.getPopular());
                    list.add(node);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * get keywords
     *
     * @throws java.net.SocketTimeoutException
     */
    public static List<KeyWord> getKeyword(int num, int albumId) throws SocketTimeoutException {
        // Copies only the key of each parsed KeyWord into a new KeyWord. No other field of the
        // parsed objects is carried into the returned list.
        TingShuService tsService = null;
        List<KeyWord> list = new ArrayList<KeyWord>();
        try {
            tsService = new TingShuService();
            String rltString = tsService.getKeyword(num, albumId);
            Log.v("Keyword", rltString);
            List<KeyWord> lk = new LinkedList<KeyWord>();
            lk = JsonUtils.parseKeyWord(rltString);
            if (lk.size() > 0) {
                for (KeyWord i : lk) {
                    KeyWord node = new KeyWord();
                    node.setKey(i.getKey());
                    list.add(node);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * search by all directory
     *
     * @throws java.net.SocketTimeoutException
     */
    public static List<Node> getAllDirectory() throws SocketTimeoutException {
        // Builds directory nodes from ContentItem records. Each node keeps its name, code and
        // parent code, gets flag "0", and takes its id from the record's display order rather than
        // from a running counter.
        TingShuService ss;
        List<Node> list = new ArrayList<Node>();
        try {
            ss = new TingShuService();
            String rltString = ss.getAllDirectory();
            List<ContentItem> lk = new LinkedList<ContentItem>();
            lk = JsonUtils.parseContent(rltString);
            if (lk.size() > 0) {
                for (ContentItem i : lk) {
                    Node node = new Node();
                    node.setName(i.getName());
                    node.setCode(i.getCode());
                    node.setParentCode(i.getPCode());
                    node.setFlag("0");
                    // Because the id comes from the server's display order and not from the
                    // record's position in the reply, it follows whatever numbering the service
                    // sends.
                    node.setId(Integer.valueOf(i.getDisplayOrder()));
                    list.add(node);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Get Total entries
     *
     * @throws java.net.SocketTimeoutException
     */
    public static int getItemNumByParentCode(String code) throws SocketTimeoutException {
        TingShuService ss;
        // With this default, a failed service call gives a count of 0.
        String rltString = "0";
        try {
            ss = new TingShuService();
            rltString = ss.getItemNumByParentCode(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The conversion sits outside the try, so a reply that is not an integer, null included,
        // throws NumberFormatException to the caller. A reply of "12" gives 12.
        return Integer.valueOf(rltString);
    }

    /**
     * Get a list of BOOK under a directory
     *
     * @throws java.net.SocketTimeoutException
     */
    public static List<Node> getItemByParetCode(String code, String parentName) throws SocketTimeoutException {
        // Maps items as getItemByCode does, and also records the directory on each node: code
        // becomes its parent code and id path, and parentName becomes its parent name and part of
        // a local file path.
        TingShuService ss;
        List<Node> list = new ArrayList<Node>();
        try {
            ss = new TingShuService();
            String rltString = ss.getItemByParetCode(code);
            int id = 0;
            List<Items> lk = new LinkedList<Items>();
            lk = JsonUtils.parseItem(rltString);
            if (lk.size() > 0) {
                for (Items i : lk) {
                    Node node = new Node();
                    node.setCode(i.getCode());
                    node.setName(i.getName());
                    node.setFlag(i.getFlag());
                    node.setURL(i.getPath());
                    node.setParentName(parentName);
                    // Must come after setName, because it reads the name back from the node. With
                    // parentName "A" and item name "B", the path is AppConf.LOCAL_FILE +
                    // "/A/B.mp3".
                    node.setPath(AppConf.LOCAL_FILE + "/" + parentName + "/" + node.getName() + ".mp3");
                    node.setCount(Integer.parseInt(i.getCounts()));
                    node.setId(id++);
                    node.setDownURL(i.getDownUrl());
                    //to set parent's code
                    node.setParentCode(code);
                    node.setIdPath(code);
                    node.setBroadcaster(i.getBroadcaster());
                    node.setBriefIntroduction(i.getRemark());
                    node.setIsOver(i.getStatus());
                    node.setPicURL(i.getCover());
                    node.setUpdateTime(i.getUpTime());
                    node.setType(i.getType());
                    node.setFavourites(i.getPopular());
                    list.add(node);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * search top
     *
     * @throws java.net.SocketTimeoutException
     */
    public static List<Node> getTopPhoto(String code) throws SocketTimeoutException {
        // Uses the same mapping as getItemByCode, and stores the requested code as the parent code
        // of every node.
        TingShuService tsService = null;
        List<Node> list = new ArrayList<Node>();
        try {
            tsService = new TingShuService();
            String rltString = tsService.getTopPhoto(code);
            int id = 0;
            List<Items> lk = new LinkedList<Items>();
            lk = JsonUtils.parseItem(rltString);
            if (lk.size() > 0) {
                for (Items i : lk) {
                    Node node = new Node();
                    node.setCode(i.getCode());
                    node.setName(i.getName());
                    node.setFlag(i.getFlag());
                    node.setURL(i.getPath());
                    node.setCount(Integer.parseInt(i.getCounts()));
                    node.setId(id++);
                    node.setDownURL(i.getDownUrl());
                    // Every node in the result shares this parent code.
                    node.setParentCode(code);
                    node.setBroadcaster(i.getBroadcaster());
                    node.setBriefIntroduction(i.getRemark());
                    node.setIsOver(i.getStatus());
                    node.setPicURL(i.getCover());
                    node.setUpdateTime(i.getUpTime());
                    node.setType(i.getType());
                    node.setFavourites(i.getPopular());
                    list.add(node);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * search by new list
     *
     * @throws java.net.SocketTimeoutException
     */
    public static List<Node> getItemFromNew(int num, int albumId) throws SocketTimeoutException {
        // Uses the same mapping as getItemByCode for the service's new-items reply, passing num
        // and albumId through unchanged.
        TingShuService tsService = null;
        List<Node> list = new ArrayList<Node>();
        try {
            tsService = new TingShuService();
            String rltString = tsService.getItemFromNew(num, albumId);
            int id = 0;
            List<Items> lk = new LinkedList<Items>();
            lk = JsonUtils.parseItem(rltString);
            if (lk.size() > 0) {
                for (Items i : lk) {
                    Node node = new Node();
                    node.setCode(i.getCode());
                    node.setName(i.getName());
                    node.setFlag(i.getFlag());
                    node.setURL(i.getPath());
                    node.setCount(Integer.parseInt(i.getCounts()));
                    node.setId(id++);
                    node.setDownURL(i.getDownUrl());
                    node.setBroadcaster(i.getBroadcaster());
                    node.setBriefIntroduction(i.getRemark());
                    node.setIsOver(i.getStatus());
                    node.setPicURL(i.getCover());
                    node.setUpdateTime(i.getUpTime());
                    node.setType(i.getType());
                    node.setFavourites(i.getPopular());
                    list.add(node);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * search by hot list
     *
     * @throws org.xmlpull.v1.XmlPullParserException
     * @throws java.io.IOException
     */
    public static List<Node> getItemFromHot(int num, int albumId) throws XmlPullParserException, IOException {
        // Has no try/catch, so service, parsing and number-format errors all reach the caller. A
        // null or empty reply makes lk null, so lk.size() throws NullPointerException.
        List<Node> list = new ArrayList<Node>();
        TingShuService tsService = new TingShuService();
        String rltString = tsService.getItemFromHot(num, albumId);
        int id = 0;
        List<Items> lk = new LinkedList<Items>();
        lk = JsonUtils.parseItem(rltString);
        if (lk.size() > 0) {
            for (Items i : lk) {
                Node node = new Node();
                node.setCode(i.getCode());
                node.setName(i.getName());
                node.setFlag(i.getFlag());
                node.setURL(i.getPath());
                node.setCount(Integer.parseInt(i.getCounts()));
                node.setId(id++);
                node.setDownURL(i.getDownUrl());
                node.setBroadcaster(i.getBroadcaster());
                node.setBriefIntroduction(i.getRemark());
                node.setIsOver(i.getStatus());
                node.setPicURL(i.getCover());
                node.setUpdateTime(i.getUpTime());
                node.setType(i.getType());
                node.setFavourites(i.getPopular());
                list.add(node);
            }
        }
        return list;
    }

}
