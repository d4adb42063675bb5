/*
 * Wraps a set of SOAP 1.1 operations on two .NET web service endpoints, one for most queries and
 * counters and one for top photos and the version code, each returning the service's reply as a
 * string. Both endpoint addresses are read once, when the class loads, from the system properties
 * tingshu.url and tingshu.url2, falling back to built-in defaults. Every method follows the same
 * path: build a request named for the operation, add parameters, wrap it in an envelope, post it
 * with the matching SOAP action and return the response text. Any exception is printed and turned
 * into an empty string.
 */
package com.obvizo.tingshumi.fantasy.webservice;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class TingShuService {
	// namespace
	private static final String NAMESPACE = "http://www.audiobook.example/";
	// 此地址用于大部分查询与更新
	private static String URL = System.getProperty("tingshu.url", "http://service.audiobook.example/TingShuService.asmx");

	// 此地址查询顶部图片以及版本号
	private static String URL2 = System.getProperty("tingshu.url2", "http://ting.audiobook.example/new/TIngshuService.asmx");
	/**
	 * Operation names become the request body element; each must match the service's spelling
	 * exactly, and GetItemByParetCode is spelled the same way in its SOAP action.
	 */
	private static final String METHOD_GetItemByParentCode = "GetItemByParetCode";
	private static final String METHOD_GetItemBySearch = "GetItemBySearch";
	private static final String METHOD_GetItemFromNew = "GetItemFromNew";
	private static final String METHOD_GetItemFromHot = "GetItemFromHot";
	private static final String METHOD_GetKeyword = "GetKeyword";
	private static final String METHOD_GetItemByCode = "GetItemByCode";
	private static final String METHOD_GetAllDirectory = "GetAllDirectory";
	private static final String METHOD_GetItemNumByParentCode = "GetItemNumByParentCode";
	private static final String METHOD_GetTopPhoto = "GetTopPhoto";
	private static final String METHOD_GetVersionCode = "GetVersionCode";
	private static final String METHOD_UpdateKeywordByBook = "UpdateKeywordByBook";
	private static final String METHOD_UpdateClickNum = "UpdateClickNumByFlag";
	private static final String METHOD_UpdateDownNum = "UpdateDownNumByFlag";
	private static final String METHOD_InsertMicroBlog = "InsertMicroBlog";

	// 定义SOAP_ACTION
	private static String SOAP_ACTION_GetItemByParetCode = "http://www.audiobook.example/GetItemByParetCode";
	/**
	 * Each SOAP action is NAMESPACE followed by the operation name, so an operation name and its
	 * action must change together.
	 */
	private static String SOAP_ACTION_GetItemBySearch = "http://www.audiobook.example/GetItemBySearch";
	private static String SOAP_ACTION_GetItemFromNew = "http://www.audiobook.example/GetItemFromNew";
	private static String SOAP_ACTION_GetItemFromHot = "http://www.audiobook.example/GetItemFromHot";
	private static String SOAP_ACTION_GetKeyword = "http://www.audiobook.example/GetKeyword";
	private static String SOAP_ACTION_GetItemByCode = "http://www.audiobook.example/GetItemByCode";
	private static String SOAP_ACTION_GetAllDirectory = "http://www.audiobook.example/GetAllDirectory";
	private static String SOAP_ACTION_GetItemNumByParentCode = "http://www.audiobook.example/GetItemNumByParentCode";
	private static String SOAP_ACTION_GetTopPhoto = "http://www.audiobook.example/GetTopPhoto";
	private static String SOAP_ACTION_GetVersionCode = "http://www.audiobook.example/GetVersionCode";
	private static String SOAP_ACTION_UpdateKeywordByBook = "http://www.audiobook.example/UpdateKeywordByBook";
	private static String SOAP_ACTION_UpdateClickNum = "http://www.audiobook.example/UpdateClickNumByFlag";
	private static String SOAP_ACTION_UpdateDownNum = "http://www.audiobook.example/UpdateDownNumByFlag";
	private static String SOAP_ACTION_InsertMicroBlog = "http://www.audiobook.example/InsertMicroBlog";

	

	/**
	 * 更新下载数量
	 * 
	 * @param eno
	 * @param imei
	 * @param mac
	 * @return
	 */
	public String updateDownNum(String eno, String imei, String mac)
			throws SocketTimeoutException {
		// Stays empty unless the call completes, so any failure, a timeout included, reaches the
		// caller as an empty string instead of the declared exception.
		String str = "";
		try {
			// The request element is the operation name in NAMESPACE; the properties added next
			// become its child elements in the order added.
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_UpdateDownNum);
			// 设置参数
			rpc.addProperty("code", eno);
			// flag is always sent as 0 here; code, imei and mac go as given.
			rpc.addProperty("flag", 0);
			rpc.addProperty("imei", imei);
			rpc.addProperty("mac", mac);
			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// Switches ksoap2 to the parameter encoding used by .NET services such as these .asmx
			// endpoints.
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			// Sets the same outgoing body as the assignment above.
			envelope.setOutputSoapObject(rpc);
			// A new transport is made for each call, so no connection state carries over between
			// methods.
			HttpTransportSE ht = new HttpTransportSE(URL);
			// debug makes the transport keep the request and response XML as text for inspection.
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_UpdateDownNum, envelope);
			// getResponse returns the first item of the response body and throws if the service
			// answered with a SOAP fault, which the catch turns into an empty string.
			Object result = envelope.getResponse();
			str = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 更新点击数量
	 * 
	 * @param eno
	 * @param imei
	 * @param mac
	 * @return
	 */
	public String updateClickNum(String eno, String imei, String mac)
			throws SocketTimeoutException {
		String str = "";
		try {
			// Same request shape as updateDownNum, sent as the UpdateClickNumByFlag operation with
			// flag again fixed at 0.
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_UpdateClickNum);
			// 设置参数
			rpc.addProperty("code", eno);
			rpc.addProperty("flag", 0);
			rpc.addProperty("imei", imei);
			rpc.addProperty("mac", mac);

			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_UpdateClickNum, envelope);
			Object result = envelope.getResponse();
			str = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 按图书更新关键词
	 * 
	 * @param keywordName
	 * @param code
	 * @return
	 */
	public String updateKeywordByBook(String keywordName, String code)
			throws SocketTimeoutException {
		String str = "";
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_UpdateKeywordByBook);
			// 设置参数
			rpc.addProperty("keyword", keywordName);
			// keyword and code are the element names the service binds, so renaming either changes
			// the request.
			rpc.addProperty("code", code);

			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_UpdateKeywordByBook, envelope);
			Object result = envelope.getResponse();
			str = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 根据父节点获取子节点数量
	 * 
	 * @param code
	 * @return
	 * @throws SocketTimeoutException
	 */
	public String getItemNumByParentCode(String code)
			throws SocketTimeoutException {
		// The count comes back as text; callers must parse it and allow for the empty string
		// returned on failure.
		String str = "";
		try {
			SoapObject rpc = new SoapObject(NAMESPACE,
					METHOD_GetItemNumByParentCode);
			// 设置参数
			rpc.addProperty("code", code);
			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_GetItemNumByParentCode, envelope);
			Object result = envelope.getResponse();
			str = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 获取全部目录
	 * 
	 * @return
	 * @throws SocketTimeoutException
	 */
	public String getAllDirectory() throws SocketTimeoutException {
		String str = "";
		try {
			// The code parameter is still sent, as an empty string, rather than being left out.
			SoapObject rpc = new SoapObject(NAMESPACE,
					METHOD_GetAllDirectory);
			// 设置参数
			rpc.addProperty("code", "");
			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_GetAllDirectory, envelope);
			Object result = envelope.getResponse();
			// The whole directory arrives as one string; any parsing is left to the caller.
			str = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * <p>
	 * 根据搜索关键词进行查找
	 * </p>
	 * 
	 * @param keyword
	 *            关键词
	 * @param start
	 * @param albumId
	 * @return String
	 * @throws SocketTimeoutException
	 */
	public String getItemBySearch(String keyword, int start, int albumId)
			throws SocketTimeoutException {
		String msg = "";
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_GetItemBySearch);
			// 设置参数
			rpc.addProperty("keyword", keyword);
			// The start index travels under the element name num, next to the keyword and albumId.
			rpc.addProperty("num", start);
			rpc.addProperty("albumId", albumId);
			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);

			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_GetItemBySearch, envelope);
			Object result = envelope.getResponse();
			// 返回搜索结果
			msg = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * <p>
	 * 获取关键词
	 * </p>
	 * 
	 * @param start
	 * @param albumId
	 * @return String
	 */
	public String getKeyword(int start, int albumId)
			throws SocketTimeoutException {
		String msg = "";
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_GetKeyword);
			// 设置参数
			rpc.addProperty("num", start);
			// Paging works as in getItemBySearch: num carries the start index and albumId picks
			// the album.
			rpc.addProperty("albumId", albumId);
			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_GetKeyword, envelope);
			Object result = envelope.getResponse();
			msg = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * <p>
	 * 根据图书key来进行查找相应的图书
	 * </p>
	 * 
	 * @param code
	 * @return String
	 * @throws SocketTimeoutException
	 */
	public String getItemByCode(String code)
			throws SocketTimeoutException {
		String msg = "";
		try {
			// This call uses a capital-C Code element, unlike the lower-case code of the count and
			// update calls; XML element names are case-sensitive.
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_GetItemByCode);
			// 设置参数
			rpc.addProperty("Code", code);
			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_GetItemByCode, envelope);
			Object result = envelope.getResponse();
			msg = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * <p>
	 * 根据图书分类查找相应的图书
	 * </p>
	 * 
	 * @param code
	 *            分类码
	 * @return String
	 * @throws SocketTimeoutException
	 */
	public String getItemByParetCode(String code)
			throws SocketTimeoutException {
		// Queries the operation spelled GetItemByParetCode on the main endpoint, passing the
		// category code as Code.
		String msg = "";
		try {
			SoapObject rpc = new SoapObject(NAMESPACE,
					METHOD_GetItemByParentCode);
			// 设置参数
			rpc.addProperty("Code", code);
			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_GetItemByParetCode, envelope);
			Object result = envelope.getResponse();
			msg = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * <p>
	 * 获取最新上线图书
	 * </p>
	 * 
	 * @param start
	 * @param albumId
	 * @return String
	 * @throws SocketTimeoutException
	 */
	public String getItemFromNew(int start, int albumId)
			throws SocketTimeoutException {
		String msg = "";
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_GetItemFromNew);
			// 设置参数
			rpc.addProperty("num", start);
			// Same num and albumId pair as getKeyword, sent to the GetItemFromNew operation.
			rpc.addProperty("albumId", albumId);
			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_GetItemFromNew, envelope);
			Object result = envelope.getResponse();
			msg = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * <p>
	 * 获取热门图书
	 * </p>
	 * 
	 * @param start
	 * @param albumId
	 * @return String
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public String getItemFromHot(int start, int albumId)
			throws XmlPullParserException, IOException {
		// The declared XmlPullParserException and IOException never escape, because the catch
		// below also turns those into an empty string.
		String msg = "";
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_GetItemFromHot);
			// 设置参数
			rpc.addProperty("num", start);
			rpc.addProperty("albumId", albumId);

			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_GetItemFromHot, envelope);
			Object result = envelope.getResponse();
			msg = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	

	/**
	 * <p>
	 * 获取顶部图片资源
	 * </p>
	 * 
	 * @param choose
	 * @return String
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public String getTopPhoto(String choose) throws XmlPullParserException,
			IOException {
		String msg = "";
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_GetTopPhoto);
			rpc.addProperty("Code", choose);
			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			// Top photos and the version code go to URL2, the second endpoint; every other call in
			// this class uses URL.
			HttpTransportSE ht = new HttpTransportSE(URL2);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_GetTopPhoto, envelope);
			Object result = envelope.getResponse();
			msg = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 获取服务器上的版本号
	 * 
	 * @param softwarCode
	 * @return
	 * @throws SocketTimeoutException
	 */
	public String getVersionCode(String softwarCode)
			throws SocketTimeoutException {
		String str = "";
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_GetVersionCode);
			// 设置参数
			rpc.addProperty("Code", softwarCode);
			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			// The version is returned as text; a caller that parses it as an int must allow for
			// the empty string returned on any failure.
			HttpTransportSE ht = new HttpTransportSE(URL2);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_GetVersionCode, envelope);
			Object result = envelope.getResponse();
			str = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	

	/**
	 * 向服务器提交注册微博
	 * 
	 * @param mac
	 * @param ip
	 * @param vendorName
	 * @param userName
	 *            微博用户名
	 * @return
	 * @throws SocketTimeoutException
	 */
	public String insertMicroBlog(String mac, String ip, String vendorName, String userName)
			throws SocketTimeoutException {

		String str = "";
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_InsertMicroBlog);

			// 设置参数
			rpc.addProperty("MacAddr", mac);
			rpc.addProperty("IPAddr", ip);
			rpc.addProperty("VendorName", vendorName);
			rpc.addProperty("MicroBlogName", userName);
			// 生成调用webservice的envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// 调用webservice
			ht.call(SOAP_ACTION_InsertMicroBlog, envelope);
			Object result = envelope.getResponse();
			str = result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
}
