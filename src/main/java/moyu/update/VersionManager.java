/*
 * Works out the installed, locally saved and remote version numbers for the update flow and offers
 * comparisons between them. start reads the installed app version and sets up the VersionFile.json
 * path, then runs a VersionLoadThread that loads the local file and fetches the remote config.
 * That order is required: loading uses configFile, and the remote lookup uses
 * AppConfig.appVersionName and shortAppVersion. Results land in localVersions, remoteVersions,
 * newVersionInfo and several AppConfig statics; failures are reported through handler, and
 * saveVersionFile writes the local state back as JSON.
 */
package moyu.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import moyu.device.FileUtil;
import moyu.download.charmap.CharMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager {

	public VersionInfo localVersions;
    public VersionInfo remoteVersions;
    public NewVersionInfo newVersionInfo;
	/**
	 * Set from IsSpecialLoad in the remote root object when that key is present; otherwise it
	 * stays 0.
	 */
	public int specialLoadFlag = 0;
	/**
	 * True when the installed version name has three or fewer dot parts; this decides whether the
	 * remote lookup appends .0.
	 */
	boolean shortVersion = true;
	public VersionManager(Context context,Handler handler)
	{
		this.context=context;
		this.handler=handler;
		localVersions=new VersionInfo(this);
		remoteVersions=new VersionInfo(this);
		newVersionInfo=new NewVersionInfo(this);
	}
	
	VersionLoadThread loadThread;
	Context context;
	Handler handler;
	public File configFile;
	String errorMessage;
	
	/**
	 * Compares dot-separated numeric versions part by part and returns -1, 0 or 1. Null or empty
	 * counts as 1, and the shorter list is padded with 0, so 1.2 against 1.2.0 gives 0. Parts
	 * compare as integers, not text, so 1.10 against 1.9 gives 1. A part that is not a number
	 * throws NumberFormatException.
	 */
	public int compareVersion(String a, String b) {
		if(a==null||a.equals(""))
			a="1";
		if(b==null||b.equals(""))
			b="1";
		List<String> listA = spliteString(a);
		List<String> listB = spliteString(b);
		if (listA.size() > listB.size()) {
			int m = listA.size() - listB.size();
			for (int i = 0; i < m; i++) {
				listB.add("0");
			}
		} else if (listA.size() < listB.size()) {
			int m = listB.size() - listA.size();
			for (int i = 0; i < m; i++) {
				listA.add("0");
			}
		}
		int r = 0;
		for (int i = 0; i < listA.size(); i++) {
			if (Integer.parseInt(listA.get(i)) != Integer.parseInt(listB.get(i))) {
				r = (Integer.parseInt(listA.get(i)) < Integer.parseInt(listB.get(i))) ? -1 : 1;
				break;
			}
		}
		return r;
	}

	/**
	 * Any previous load thread is interrupted, which takes effect only during its final sleep.
	 */
	public void start() {
		UpdateManager.getInstance().stage = UpdateState.LoadVersion;
		readAppVersion();
		initVersionFile();
		stopLoadThread();
		loadThread = new VersionLoadThread(this);
		loadThread.start();
	}

	/**
	 * Creates the fixed folder layout under the given root; mkdirs leaves existing folders in
	 * place, so a repeated call changes nothing.
	 */
	public void createDirectories(String absolutePath) {
		File dir = new File(absolutePath + "/files/Android/");
		dir.mkdirs();
		File dirAudio = new File(absolutePath + "/files/Audio/");
		dirAudio.mkdirs();
		File dirMap = new File(absolutePath + "/files/Map/");
		dirMap.mkdirs();
		File dirMiniMap = new File(absolutePath + "/files/MiniMap/");
		dirMiniMap.mkdirs();
		File dirModel = new File(absolutePath + "/files/Model/");
		dirModel.mkdirs();
		File dirScaleMap = new File(absolutePath + "/files/ScaleMap/");
		dirScaleMap.mkdirs();
		File dirTable = new File(absolutePath + "/files/Table/");
		dirTable.mkdirs();
		// 版本文件保存目录
		File dirVersion = new File(absolutePath + "/version/");
		dirVersion.mkdirs();
	}

	/**
	 * The dot is escaped because split takes a regex. It returns a growable ArrayList so
	 * compareVersion can pad it.
	 */
	List<String> spliteString(String str) {
		List<String> list = new ArrayList<String>();
		String[] arr = str.split("\\.");
		for (int i = 0; i < arr.length; i++) {
			list.add(arr[i]);
		}
		return list;
	}

	public void stopLoadThread() {
        if (loadThread != null) {
            loadThread.interrupt();
        }
    }
	public void readAppVersion() {
		try {
			AppConfig.appVersionName = context.getPackageManager().getPackageInfo(AppConfig.packageName, 0).versionName;
			String verinfo[]=AppConfig.appVersionName.split("\\.");
			if(verinfo.length>3)
			{
				shortVersion=false;
				AppConfig.shortAppVersion=verinfo[0]+"."+verinfo[1]+"."+verinfo[2];
			}
			else
			{
				shortVersion=true;
				AppConfig.shortAppVersion=AppConfig.appVersionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Places VersionFile.json in the package's folder under Android/data on external storage,
	 * creating the version folder if needed, and publishes the path in AppConfig.configFilePath.
	 */
	void initVersionFile() {
		String path = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName()
				+ "/version/";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		configFile = new File(dir, "VersionFile.json");
		AppConfig.configFilePath = configFile.getPath();
	}

	/**
	 * Needs configFile from initVersionFile. A missing file, a missing key or a parse error falls
	 * back to setDefaultVersions, and so does an empty dllVersion or a set remoteEnabled. In every
	 * case AppConfig's asset and dll versions mirror localVersions at the end.
	 */
	void loadLocalVersionFile() {
		File file = configFile;
		if (file.exists()) {
			JSONObject json;
			BufferedReader reader = null;
			try {
				// preferLocal is cleared first and set back to true only inside
				// setDefaultVersions, so it ends true exactly when defaults were applied.
				UpdateManager.getInstance().preferLocal = false;
				reader = new BufferedReader(new FileReader(file));
				json = new JSONObject(FileUtil.readAll(reader));
				localVersions.dllVersion = json.getString("dllVersion");
				// The key is spelled assestVersion, matching what buildVersionJson writes.
				localVersions.assetVersion = json.getString("assestVersion");
				localVersions.apkVersion = json.getString("apkVersion");
				localVersions.specialResVersion = json.getString("specialResVersion");
				AppConfig.unzipIndex = json.getInt("unzipcount");
				// Runs before the default check below, so an installed APK newer than the saved
				// apkVersion sets remoteEnabled and forces the defaults.
				checkInstallation();
				if (localVersions.dllVersion == null || localVersions.dllVersion.equals("") || UpdateManager.getInstance().remoteEnabled) {
					setDefaultVersions();
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
				setDefaultVersions();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
		} else {
			setDefaultVersions();
		}
		AppConfig.assetVersion = localVersions.assetVersion;
		AppConfig.dllVersion = localVersions.dllVersion;
	}

	/**
	 * Resets the local state as for a fresh install: the dll version becomes the installed app
	 * version, the other versions 1, the unzip count 0, and the external folder tree is created.
	 */
	public void setDefaultVersions() {
		AppConfig.unzipIndex = 0;
		localVersions.apkVersion = "1";
		localVersions.dllVersion = AppConfig.appVersionName;
		localVersions.assetVersion = "1";
		localVersions.specialResVersion = "1";
		UpdateManager.getInstance().preferLocal = true;
		String path = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName();
		createDirectories(path);
	}

	/**
	 * Fetches the remote config from AppConfig.startPath with 7 second connect and read timeouts.
	 * The body goes through CharMap.mapChars before JSON parsing, and the root is stored in
	 * AppConfig.remoteVersionJson. Returns true only after the chosen entry fills remoteVersions
	 * and newVersionInfo; on a non-200 status, no matching entry or any exception it sends 3 and
	 * returns false.
	 */
	boolean requestVersionConfig() {
		BufferedReader reader = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		String result = "";
		JSONObject json = null;
		try {
			URL url = new URL(AppConfig.startPath); // 创建URL
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setConnectTimeout(7000);
			conn.setReadTimeout(7000);
			conn.setUseCaches(true);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();//  阻塞
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				reader = new BufferedReader(new InputStreamReader(is));
				result = FileUtil.readAll(reader);
				result = CharMap.mapChars(result);
				JSONObject root = new JSONObject(result);
				AppConfig.remoteVersionJson=root.toString();
				if(root.has("IsSpecialLoad"))
				{
					specialLoadFlag=root.getInt("IsSpecialLoad");
				}
				JSONArray arr = root.getJSONArray("VersionList");
				HashMap<String, String> map = new HashMap<>();
				JSONObject obj;
				for (int i = 0; i < arr.length(); i++) {
					obj = arr.getJSONObject(i);
					// Entries are keyed by their version field, so a later entry with the same
					// version replaces an earlier one.
					map.put(obj.getString("version"), obj.toString());
				}
				// 依次按完整版本号、短版本号、default 查找配置
				String version=AppConfig.appVersionName;
				if(shortVersion) {
                    version+=".0";
                }
				if (map.containsKey(version)) {
					json = new JSONObject(map.get(version));
				}
				else if(map.containsKey(AppConfig.shortAppVersion)) {
                    json = new JSONObject(map.get(AppConfig.shortAppVersion));
                } else if (map.containsKey("default")) {
					json = new JSONObject(map.get("default"));
				} else
				    Log.e("错误","未找到对应配置信息");
				reader.close();
				is.close();
				conn.disconnect();
				if (json == null) {
					handler.sendEmptyMessage(3);
					return false;
				}
				remoteVersions.dllVersion = json.getString("dllVersion");
				// resVersion and resFileName hold URLs, made by appending file names directly to
				// resUrl, not version numbers.
				remoteVersions.resVersion = json.getString("resUrl")+"Assembly-CSharp.dll";
				remoteVersions.specialResVersion = json.getString("specialResVersion");
				remoteVersions.resFileName = json.getString("resUrl")+"SpecialRes.zip";
				newVersionInfo.newVersion=json.getString("newVersion");
				newVersionInfo.resUrl=json.getString("resUrl");
				newVersionInfo.newApkUrl=json.getString("newApk");
				if(json.has("cdnVersion")) {
                    AppConfig.cdnVersion = json.getString("cdnVersion");
                }
                if(json.has("IsDirectDownDll")) {
                    // Only the exact string true enables direct download; any other value sets it
                    // to false.
                    AppConfig.directDownDll = json.getString("IsDirectDownDll").equals("true");
                }
			} else {
				conn.disconnect();
				handler.sendEmptyMessage(3);
				return false;
			}
		} catch (Exception e) {
			errorMessage = e.getMessage();
			handler.sendEmptyMessage(3);
			e.printStackTrace();
			return false;
		} finally {
		    try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
		        e.printStackTrace();
            }
		}
		return true;
	}

	/**
	 * Sets remoteEnabled when the installed app version is newer than the saved apkVersion, e.g.
	 * installed 1.3 against saved 1.2 gives 1.
	 */
	public void checkInstallation() {
		if(compareAppWithLocal()==1)
		{
			Log.d("Android", "Installation");
			UpdateManager.getInstance().remoteEnabled=true;
		}
	}

	public int compareAppWithLocal() {
		return compareVersion(AppConfig.appVersionName,localVersions.apkVersion);
	}

	/**
	 * Each compare helper passes the first-named side as a, so 1 means that side is newer; remote
	 * values are set only after requestVersionConfig succeeds.
	 */
	public int compareAppWithRemoteDll() {
		return compareVersion(AppConfig.appVersionName,remoteVersions.dllVersion);
	}

	public int compareLocalDllWithRemote() {
		return compareVersion(localVersions.dllVersion,remoteVersions.dllVersion);
	}
    public int compareAppWithRemoteSpecial()
    {	
        return compareVersion(AppConfig.appVersionName,remoteVersions.specialResVersion);
    }
    public int compareSpecialLocalWithRemote()
    {	
        return compareVersion(localVersions.specialResVersion,remoteVersions.specialResVersion);
    }
	/**
	 * Writes to configFile, so initVersionFile must have run first.
	 */
	void saveVersionFile() {
		FileUtil.writeText(buildVersionJson(), configFile.getPath());
	}
	
	/**
	 * 构造本地版本文件的 JSON 内容
	 */
	public String buildVersionJson()
	{
		// apkVersion is written from the installed app version, not from localVersions.apkVersion,
		// so on the next load checkInstallation sees the two as equal until the app is updated
		// again. The AppConfig copies of the asset and dll versions are refreshed as well.
		JSONObject json=new JSONObject();
		try {
			json.put("apkVersion", AppConfig.appVersionName);
			json.put("assestVersion", localVersions.assetVersion);
			json.put("specialResVersion", localVersions.specialResVersion);
			json.put("dllVersion", localVersions.dllVersion);
			json.put("unzipcount", AppConfig.unzipIndex);
			AppConfig.assetVersion = localVersions.assetVersion;
		    AppConfig.dllVersion = localVersions.dllVersion;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
