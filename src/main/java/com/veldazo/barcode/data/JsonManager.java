/*
 * Keeps a scanner settings profile, a JSON array of option objects, in a static in-memory copy
 * backed by a file in /persist, with a default file beside it and a read-only copy under
 * /system/etc as the last source. initialize must run first: it drops undersized profile files,
 * stores the Context, registers the receiver and loads the current array through loadJSONFile,
 * which rebuilds missing, unparsable or wrong-version files from the default or system copy. Reads
 * and writes find an entry by its optionInt1 id, and setJSONData rewrites the whole current file
 * on each change. The difference methods pair current and baseline entries by position and keep
 * changed type-2 entries.
 */
package com.veldazo.barcode.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.FileUtils;

import com.veldazo.barcode.debug.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonManager {
	private static final String DEFAULT_PROFILE_NAME = "BBProfileDefault.json";
	private static String CURRENT_PROFILE_NAME = "BBProfile.json";
	public final static String DEFAULT_PROFILE_PATH = "/persist/" + DEFAULT_PROFILE_NAME;
	public static String CURRENT_PROFILE_PATH = "/persist/" + CURRENT_PROFILE_NAME;
	public static String SYSTEM_ETC_PATH = "/system/etc/" + CURRENT_PROFILE_NAME;
	/**
	 * setJSONData returns COMPLETE on success and ERROR_RESULT_EMPTY otherwise, including when no
	 * entry has the id.
	 */
	public static final int COMPLETE = 1;
	public static final int ERROR_RESULT_EMPTY = -2;
	public static final int ERROR_NO_TARGET_DATA = -1;
	/**
	 * Used by setJSONData as the floor for the value of entry 502.
	 */
	private static final int MAX_DECODE_TIMEOUT = 500;
	/**
	 * Must equal the "value" of the first entry of the current profile, or loadJSONFile rebuilds
	 * the profile files.
	 */
	private static final String PROFILE_VERSION = "1.0";
	
    /**
     * Last parsed current profile; setJSONData edits its objects in place before saving, and
     * loadJSONFile replaces it with a new array on each reload.
     */
    private static JSONArray CURRENT_JSON_ARRAY = null;
    private static JSONArray DEFAULT_JSON_ARRAY = null;
    /**
     * Current-profile entries found changed by the latest createDifferentProfile run; null until a
     * run with usable arrays or getDifferentProfile first sets it.
     */
    private static JSONArray DIFFERENT_ARRAY = null;
    /**
     * Baseline for getDifferentProfile: an empty array until loadJSONFile points it at the same
     * object as DEFAULT_JSON_ARRAY.
     */
    private static JSONArray LAST_JSON_ARRAY = null;
    /**
     * Set while loadJSONFile loads files it has just rebuilt from the system copy, which are then
     * taken as they are.
     */
    private static boolean mIsRebuilt = false;
    
    private static JsonManager mInstance = null;
    private static IntentFilter mIntentFilter;
    private static boolean mIsRegisterReceiver = false;
    private static Context mContext = null;
    
    /**
     * On the settings-changed broadcast, reloads the current profile from disk, rebuilds
     * DIFFERENT_ARRAY against the default array, then announces completion with a second broadcast
     * through the stored Context.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("kr.co.bluebird.android.bbapi.action.BARCODE_SETTING_CHANGED")){
				Debug.log2("receive ACTION_BARCODE_SETTING_CHANGED!");
				createDifferentProfile();

				Intent sendintent = new Intent("kr.co.bluebird.android.bbapi.action.BARCODE_DB_SETTING_COMPLETE");
				mContext.sendBroadcast(sendintent);
			}
		}
	};
	
	private boolean mIsChangeProfile = false;
	
	/**
	 * The version string is the "value" of entry 0; null comes back when nothing is loaded or
	 * entry 0 lacks that key, and loadJSONFile treats null as a mismatch.
	 */
	private String getProfileVersion() {
		String version = null;
		if (CURRENT_JSON_ARRAY != null) {
			try {
				version = CURRENT_JSON_ARRAY.getJSONObject(0).getString("value");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return version;
	}

	/**
	 * When no default file exists, the system file is streamed into both the default and the
	 * current file; otherwise the default file is copied over the current one. Returns false on
	 * any IOException, and the streams are closed in the finally block either way.
	 */
	public boolean copyFile() {
		File file;
    	FileOutputStream out1 = null;
    	FileOutputStream out2 = null;
    	FileInputStream in = null;
    	
    	try {
			// Opening the output truncates the current file first, so a failure later in the copy
			// leaves it empty or partly written.
			file = makeFile(CURRENT_PROFILE_PATH);
			out1 = new FileOutputStream(file);
		} catch (IOException e3) {
			e3.printStackTrace();
			Debug.log2("copy file exception!");
			return false;
		}
    	
    	try {
			if(!getIsDefaultProFileExist()){
				file = makeFile(DEFAULT_PROFILE_PATH);
				out2 = new FileOutputStream(file);
				
				in = new FileInputStream(SYSTEM_ETC_PATH);
				if (in == null) {
					Debug.log2("fail read system profile!");
					return false;
				}
				
				Debug.log2("copyFile From [/system/etc/BBConfig.json]");
				// available() only sizes the buffer; the loop still reads until -1, so a smaller
				// estimate just adds passes, e.g. 0 available gives a 1-byte buffer and one pass
				// per byte.
				int bytesAvailable = in.available();
				// a zero-length buffer would never reach end of stream
				byte[] readBuffer = new byte[Math.max(bytesAvailable, 1)];
				int bytesRead = in.read(readBuffer);
				while (bytesRead != -1) {
					out2.write(readBuffer, 0, bytesRead);
					// Writing each chunk to both outputs makes the new default and current files
					// identical.
					out1.write(readBuffer, 0, bytesRead);
					bytesRead = in.read(readBuffer);
				}
			} else {
				Debug.log2("default profile exist.");
				//copy from default file.
				in = new FileInputStream(DEFAULT_PROFILE_PATH);
				
				int bytesAvailable = in.available();
				byte[] readBuffer = new byte[Math.max(bytesAvailable, 1)];
				int bytesRead = in.read(readBuffer);
				while (bytesRead != -1) {
					out1.write(readBuffer, 0, bytesRead);
					bytesRead = in.read(readBuffer);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Debug.log2("copy file exception!");
			return false;
		}finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (out2 != null) {
				try {
					out2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(out1 != null){
				try {
					out1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	return true;
    }
    
    //check default profile is exist.
    private boolean getIsDefaultProFileExist() {
    	// The default profile counts as present when it can be opened for reading; any exception
    	// while opening counts as absent.
    	FileInputStream temp = null;
    	
    	try {
    		temp = new FileInputStream(DEFAULT_PROFILE_PATH);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if(temp != null){
    			try {
    				temp.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
			}
		}
    	return true;
    }
    
    /**
     * Creates the file when missing and sets its mode to 0774 (0700 | 0070 | 0004: owner and group
     * read-write-execute, others read), passing -1 for owner and group ids; an existing file only
     * gets the mode. The File is returned even when creation fails.
     */
    private File makeFile(String path){
    	boolean isCreated = false;
    	File file = new File(path);
    	
    	if(file != null && !file.exists()){
			try {
				// createNewFile returns true when it made the file, and that result is what gets
				// logged.
				isCreated = file.createNewFile();
				FileUtils.setPermissions(path, FileUtils.S_IRWXU | FileUtils.S_IRWXG | FileUtils.S_IROTH, -1 , -1);
				
			} catch (IOException e) {
				isCreated = false;
				e.printStackTrace();
				Debug.log2("IOException~!");
			} finally {
				Debug.log2("create file: " + path + " ,is done ? " + isCreated);
			}
		}else{
			FileUtils.setPermissions(path, FileUtils.S_IRWXU | FileUtils.S_IRWXG | FileUtils.S_IROTH, -1 , -1);
			Debug.log2("path: "+path+" ,set permission!");
		}

    	return file;
    }
    
    /**
     * Builds the single instance on the first call; initialize must still be called on it before
     * use.
     */
    public static JsonManager getInstance() {
        if (mInstance == null) {
            Debug.log2("create JsonManager instance!");
            mInstance = new JsonManager();
        }
        return mInstance;
    }
    
    /**
     * The current and system paths follow the new name; the files are read on the next load.
     */
    public void setCurrentProfileName(String name) {
    	CURRENT_PROFILE_NAME = name;
    	CURRENT_PROFILE_PATH = "/persist/" + name;
    	SYSTEM_ETC_PATH = "/system/etc/" + name;
    }
    
    /**
     * Resolves the API id to an array index through optionInt1, then converts that entry; returns
     * null when no entry has the id or the entry lacks a field getCommonData reads.
     */
    public Constants.CommonDataFormat getJSONData(int id) {
        Constants.CommonDataFormat loadData = null;    
        int index = getProfileIdFromBBAPIId(id);
        
        if(index == -1){
            return null;
        }else{
        	Debug.log2("getJSONData bb Id: " + id + " / json array Idx : " + index);
        	
        	try {
        		loadData = getCommonData(getCurrentProfileArrayNoLoad().getJSONObject(index));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
			if(loadData == null){
                Debug.log2("data is null");
            }    
        }
        return loadData;
    }
    
    //if current profile is not exist, load the default profile and save to the current profile.
    private void loadJSONFile() throws IOException{
    	// LAST_JSON_ARRAY gets an empty array on first load so getDifferentProfile has a non-null
    	// baseline.
    	if(LAST_JSON_ARRAY == null){
			LAST_JSON_ARRAY = new JSONArray();
		}
    	// Reset before reading, so a failed load leaves an empty, non-null array and
    	// getCurrentProfileArrayNoLoad will not load again.
    	CURRENT_JSON_ARRAY = new JSONArray();
    	
    	FileInputStream in = null;
    	
		try {
			in = new FileInputStream(CURRENT_PROFILE_PATH);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			// Lines are joined without separators, so the parsed text is the file minus its line
			// breaks.
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				builder.append(line);
			}
			
			String jsonString = new String(builder);
			try {
				CURRENT_JSON_ARRAY = new JSONArray(jsonString);
				
				String version = getProfileVersion();
				Debug.log2("profile version : " + version);
				// Example: entry 0 with value "0.9" or no value deletes both profile files,
				// copyFile refills them from the system file since no default remains, and the
				// load restarts once; the system copy's own version is then kept.
				if (!mIsRebuilt && (version == null || !version.equals(PROFILE_VERSION))) {
					mIsRebuilt = true;
					deleteFile();
					copyFile();
					loadJSONFile();
					
					return;
				} else {
					// The default array is parsed once per process; LAST_JSON_ARRAY is set to the
					// same object, not a copy.
					if (DEFAULT_JSON_ARRAY == null) {
						DEFAULT_JSON_ARRAY = getDefaultJsonArray();
						LAST_JSON_ARRAY = DEFAULT_JSON_ARRAY;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Debug.log2("create json array exception!!");
				// An unparsable current file is deleted along with the default, so the retry takes
				// the not-found path below.
				deleteFile();
				loadJSONFile();
				
				return;
			}
		} catch (FileNotFoundException e) {
			// Only a missing current file lands here; other IOExceptions while reading reach the
			// caller. The copied file is loaded at once, unless it was itself just rebuilt; then
			// CURRENT_JSON_ARRAY keeps the empty array set above.
			Debug.log2("failed loading current profile, try load default profile...");
			
			DEFAULT_JSON_ARRAY = getDefaultJsonArray();
			LAST_JSON_ARRAY = DEFAULT_JSON_ARRAY;
			if (DEFAULT_JSON_ARRAY == null) {
				Debug.log2("DEFAULT_JSON_ARRAY is null!");
				e.printStackTrace();
			}
			
			boolean isCopied = copyFile();
			Debug.log2("profile copy complete : " + isCopied);
			if (isCopied && !mIsRebuilt) {
				mIsRebuilt = true;
				loadJSONFile();
			}
		}finally {
			mIsRebuilt = false;
			if(in != null){
				in.close();
				in = null;
			}
		}
	}
	
	/**
	 * Always rereads the file, replacing the cached array and any unsaved in-memory edits; a read
	 * error is printed and whatever array loadJSONFile left is returned.
	 */
	private JSONArray getCurrentJsonArray() {
		try {
			loadJSONFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return CURRENT_JSON_ARRAY;
	}
	
	/**
	 * If the default file cannot be opened or read, falls back to the system copy; a file that
	 * opens but does not parse yields null with no fallback.
	 */
	private JSONArray getDefaultJsonArray() {
		FileInputStream in = null;
		JSONArray jsonArray = null;
		try {
			in = new FileInputStream(DEFAULT_PROFILE_PATH);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				builder.append(line);
			}
			try {
				jsonArray = new JSONArray(builder.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Debug.log2("get default profile failed, try load system/etc/BBConfig.json");
			jsonArray = getJsonArrayFromEtc();
		}finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonArray;
	}
	
	/**
	 * Returns null when the system file cannot be read or parsed.
	 */
	private JSONArray getJsonArrayFromEtc() {
    	JSONArray jArray = null;
    	FileInputStream in = null;
    	
		try {
			in = new FileInputStream(SYSTEM_ETC_PATH);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				builder.append(line);
			}
			
			try {
				jArray = new JSONArray(builder.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	
    	return jArray;
    }
    
    /**
     * Linear search for the first entry whose optionInt1 equals id; entries without an integer
     * optionInt1 are skipped, and -1 means no match, e.g. on an empty array.
     */
    private int getProfileIdFromBBAPIId(int id) {
    	int idx = -1; 
    	
        JSONArray jsonArr = getCurrentProfileArrayNoLoad();
        JSONObject json = null;
        for(int i = 0; i < jsonArr.length(); i++){
        	try {
        		json = jsonArr.getJSONObject(i);
				if(json.getInt("optionInt1") == id){
					idx = i;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return idx;
    }

	/**
	 * Loads from disk only when nothing has been loaded yet; afterwards later reads see the cached
	 * array with setJSONData's edits.
	 */
	private JSONArray getCurrentProfileArrayNoLoad() {
		if (CURRENT_JSON_ARRAY == null) {
			try {
				loadJSONFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return CURRENT_JSON_ARRAY;
		}
		
		return CURRENT_JSON_ARRAY;
	}
	
	public int setJSONData(int id, String value) {
		int isSucceesed = ERROR_RESULT_EMPTY;
		
		int index = getProfileIdFromBBAPIId(id);
		
		Debug.log2("setJSONData Index : " + index + " / value : " + value);
		
		if (index != -1) {
			// decode timeout setting is raised to at least 500
			if (id == 502) {
				if (value.length() > 0) {
					if (Integer.parseInt(value) < MAX_DECODE_TIMEOUT) {
						value = String.valueOf(MAX_DECODE_TIMEOUT);
					}
				}
			}
			
			try {
				JSONObject jsonObject = getCurrentProfileArrayNoLoad().getJSONObject(index);
				// An unchanged value returns COMPLETE without touching the file.
				String saved = jsonObject.getString("value");
				if (value.equals(saved)) {
					isSucceesed = COMPLETE;
				} else {
					// The cached object changes before saving; if the save fails it gets the saved
					// value back and the result is ERROR_RESULT_EMPTY.
					jsonObject.put("value", value);
					
					// jsonObject came from CURRENT_JSON_ARRAY, so saving that array writes the
					// edit.
					if (saveToProfile(CURRENT_JSON_ARRAY)) {
						isSucceesed = COMPLETE;
					} else {
						jsonObject.put("value", saved);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return isSucceesed;
	}

	/**
	 * Overwrites the whole current profile file; returns false for a null array or any exception
	 * during the write.
	 */
	private boolean saveToProfile(JSONArray jsonArray) {
		FileOutputStream out = null;
		if (jsonArray != null) {
		    try {
		        String jsonString = getJSONString(jsonArray);
		        out = new FileOutputStream(CURRENT_PROFILE_PATH);
		        out.write(jsonString.getBytes());
		        
		        return true;
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		        if (out != null) {
		        	try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
		    }
		}
		
		return false;
    }
	
	/**
	 * One entry per line after a tab, with commas between, e.g. two entries give
	 * "[\n\t{...},\n\t{...}\n]" and an empty array gives "[\n]".
	 */
	private String getJSONString(JSONArray jsonArray) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                builder.append("\n\t" + jsonArray.getJSONObject(i).toString());
                if (i < jsonArray.length() - 1) {
                    builder.append(",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        builder.append("\n]");

        return builder.toString();
    }
	
	/**
	 * With both files gone, the next load rebuilds them from the system copy.
	 */
	private void deleteFile() {
		Debug.log2("delete current/default profile");
		File file = new File(CURRENT_PROFILE_PATH);
		if (file.exists()) {
			file.delete();
		}
		file = new File(DEFAULT_PROFILE_PATH);
		if (file.exists()) {
			file.delete();
		}
	}

    // an option is supported when its type is 2 and optionStr2 lists module 0
    private boolean getSupportBarcodeModule(JSONObject json) {
    	// Example: optionStr2 "1^0^3" gives true and "1^3" false; a missing key gives false, while
    	// a non-numeric token throws NumberFormatException out of this method.
    	try {
    		if (json.getInt("type") == 2) {
    			String[] strValues = json.getString("optionStr2").split("\\^");
	        	for (int i = 0; i < strValues.length; i++) {
	        		if (Integer.parseInt(strValues[i]) == 0) {
	        			return true;
	        		}
	        	}
    		} else {
    			return false;
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    /**
     * optionInt1 becomes the id, optionInt2 and optionInt3 the min and max, optionInt4 the data
     * size, optionStr1 and optionStr2 the last two fields; any missing or mistyped key throws
     * JSONException to the caller.
     */
    private Constants.CommonDataFormat getCommonData(JSONObject json) throws JSONException {
    	int type = json.getInt("type");
    	String name = json.getString("name");
    	String value = json.getString("value");
    	int id = json.getInt("optionInt1");
    	int min = json.getInt("optionInt2");
    	int max = json.getInt("optionInt3");
    	int data_size = json.getInt("optionInt4");
    	String strarr = json.getString("optionStr1");
    	String remarks = json.getString("optionStr2");
    	
    	return new Constants.CommonDataFormat(type, name, value, id, min, max, data_size, strarr, remarks);
    }
    
    /**
     * Lists only default entries that pass getSupportBarcodeModule. With isProfileChange set, the
     * default file is also copied over the current file; the in-memory current array is not
     * reloaded here.
     */
    public ArrayList<Constants.CommonDataFormat> getDefaultProfile(boolean isProfileChange) {
    	ArrayList<Constants.CommonDataFormat> allList = new ArrayList<Constants.CommonDataFormat>();
    	if (DEFAULT_JSON_ARRAY == null) {
    		DEFAULT_JSON_ARRAY = getDefaultJsonArray();
    	}
    	
    	Debug.log2("DEFAULT_JSON_ARRAY.length() : " + DEFAULT_JSON_ARRAY.length());
		
        for(int i = 0; i < DEFAULT_JSON_ARRAY.length(); i++) {
            try {
                JSONObject json = null;
                json = DEFAULT_JSON_ARRAY.getJSONObject(i);
                if (getSupportBarcodeModule(json)) {
                	allList.add(getCommonData(json));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (isProfileChange) {
        	setCurrentProfileToDefaultProfile();
		}
        return allList;
    }

	/**
	 * The copy runs on the caller's thread, so no reload meets a half-written current file; errors
	 * are only printed.
	 */
	private void setCurrentProfileToDefaultProfile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileInputStream in = null;
		    	FileOutputStream out = null;
		    	
		    	try {
		    		in = new FileInputStream(DEFAULT_PROFILE_PATH);
					out = new FileOutputStream(CURRENT_PROFILE_PATH);
				
					int bytesAvailable = in.available();
					// a zero-length buffer would never reach end of stream
					byte[] readBuffer = new byte[Math.max(bytesAvailable, 1)];
					int bytesRead = in.read(readBuffer);
					while (bytesRead != -1) {
						out.write(readBuffer, 0, bytesRead);
						bytesRead = in.read(readBuffer);
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if(out != null){
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).run();
	}
    
	public void createDifferentProfile() {
		// Reloading first means the diff sees what is on disk, not unsaved in-memory edits.
		getCurrentJsonArray();
		
		createDifferentProfile(DEFAULT_JSON_ARRAY, CURRENT_JSON_ARRAY);
	}
	
	/**
	 * Entries are paired by position, so both arrays must list options in the same order; when
	 * either is null or the current one is empty, DIFFERENT_ARRAY keeps its earlier content.
	 */
	private void createDifferentProfile(JSONArray jsonArray1, JSONArray jsonArray2) {
		if (jsonArray1 == null || jsonArray2 == null) {
			return;
		}
		
		if (jsonArray2.length() == 0) {
			return;
		}
		
		// An empty baseline, such as the initial LAST_JSON_ARRAY, is replaced by the default
		// array.
		if (jsonArray1.length() == 0) {
			jsonArray1 = DEFAULT_JSON_ARRAY;
		}
		
		Debug.log2("#default length: " + jsonArray1.length() + " ,cur length: " + jsonArray2.length());
		
		DIFFERENT_ARRAY = new JSONArray();
		String df_value;
		String cur_value;
		JSONObject cur_json;
		boolean bChandged = false;
		boolean bSupported = false;
		// Example: default "1" and current "0" on a type-2 entry add that current object; other
		// types are never added. An index past the baseline's end throws JSONException, which
		// skips just that entry.
		for (int i = 0; i < jsonArray2.length(); i++){
			try {
				df_value = jsonArray1.getJSONObject(i).getString("value");
				cur_value = jsonArray2.getJSONObject(i).getString("value");
				bChandged = (df_value.equals(cur_value)) ? false : true;
				cur_json = jsonArray2.getJSONObject(i);
				bSupported = (cur_json.getInt("type") == 2 ? true : false);
				if (bSupported && bChandged) {
					Debug.log2("###different name: " + cur_json.getString("name")
							+ " / [default:" + df_value + "][current:" + cur_value + "]" + " / bbid: "
							+ cur_json.getInt("optionInt1"));
					DIFFERENT_ARRAY.put(jsonArray2.get(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public ArrayList<Constants.CommonDataFormat> getDifferentProfile() {
		// Cleared first so an early return in createDifferentProfile yields an empty list; unlike
		// getChangedProfile, the baseline is LAST_JSON_ARRAY and no getSupportBarcodeModule filter
		// is applied.
		DIFFERENT_ARRAY = new JSONArray();
		getCurrentJsonArray();
		
		createDifferentProfile(LAST_JSON_ARRAY, CURRENT_JSON_ARRAY);
		
		ArrayList<Constants.CommonDataFormat> diffList = new ArrayList<Constants.CommonDataFormat>();
		Debug.log1("getDifferentProfile::DIFFERENT_ARRAY len = " + DIFFERENT_ARRAY.length());
		for (int i = 0; i < DIFFERENT_ARRAY.length(); i++) {
			try {
				diffList.add(getCommonData(DIFFERENT_ARRAY.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return diffList;
	}
	
	public ArrayList<Constants.CommonDataFormat> getChangedProfile() {
        ArrayList<Constants.CommonDataFormat> list = new ArrayList<Constants.CommonDataFormat>();
        
        getCurrentJsonArray();
        
        // Unlike getDifferentProfile, DIFFERENT_ARRAY is not cleared first, so an early return
        // leaves the previous diff to be listed.
        createDifferentProfile(DEFAULT_JSON_ARRAY, CURRENT_JSON_ARRAY);
        for (int i = 0; i < DIFFERENT_ARRAY.length(); i++) {
			try {
				JSONObject jObject = DIFFERENT_ARRAY.getJSONObject(i);
				if(getSupportBarcodeModule(jObject)){
					list.add(getCommonData(jObject));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        Debug.log2("changed json array : " + list.size());
		return list;
	}
	
	public boolean getIsCurrentProfileExist() {
		// True only when the current file can be opened for reading; any exception counts as
		// absent.
		FileInputStream temp = null;
		
		try {
			temp = new FileInputStream(CURRENT_PROFILE_PATH);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if(temp != null){
				try {
					temp.close();
					temp = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	public void registerReceiver() {
		// The static flag stops double registration; mContext and mIntentFilter must already be
		// set, which initialize does through createReceiver.
		if (!mIsRegisterReceiver) {
			mContext.registerReceiver(mReceiver, mIntentFilter);
			mIsRegisterReceiver = true;
		}
	}
	
	public void unregisterReceiver() {
		if (mIsRegisterReceiver) {
			mContext.unregisterReceiver(mReceiver);
			mIsRegisterReceiver = false;
		}
	}

	public void initialize(Context context) {
		File current = new File(CURRENT_PROFILE_PATH);
		File def = new File(DEFAULT_PROFILE_PATH);
		long fileLeng = current.length();
		long fileLeng_default = def.length();
		Debug.log2("json fileLeng : " + fileLeng + " / fileLeng_default : " + fileLeng_default);
		// A missing file reports length 0, so e.g. a missing default deletes both files and the
		// load below rebuilds them from the system copy.
		if (fileLeng < 500 || fileLeng_default < 500)
		{
			deleteFile();
		}
		
		mContext = context;
		createReceiver();
		
		CURRENT_JSON_ARRAY = null;
		getCurrentJsonArray();
	}

	private void createReceiver() {
		// Matches the settings-changed action only, then registers through the flag-guarded
		// registerReceiver.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("kr.co.bluebird.android.bbapi.action.BARCODE_SETTING_CHANGED");
		registerReceiver();
	}
}
