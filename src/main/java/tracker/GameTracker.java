/*
 * Collects game analytics on Android. init validates the caller's ids and starts a single-thread
 * executor. On that thread it gathers screen, device, network and version details and sends an
 * init report through a device-level EventTracker. Every later public call checks that init ran
 * (executor not null), builds its JSON on the caller thread and queues the work, so the queued
 * tasks run in call order after initialization. setUser creates a second, user-level tracker that
 * level and server reports need. Activity start and stop calls count visible activities to measure
 * sessions, and a 30-second timer thread reports play time.
 */
package tracker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import storage.ExternalPropertyStore;
import advertising.AdvertisingIdHelper;
import identity.InstallIdHelper;
import identity.UserKeyHelper;

/**
 * Abstract with only static members; its state lives in static fields shared by caller threads,
 * the executor thread and the session timer thread.
 */
public abstract class GameTracker {

	/**
	 * 游戏中用户性别
	 * 
	 */
	public static enum Gender {
		TGTSexMale(0), 
		TGTSexFemale(1),
		TGTSexUnknown(2);

		/**
		 * Code written into the user_sex field of the user report built by setUser.
		 */
		private int number;

		private Gender(int number) {
			this.number = number;
		}

		public int getNumber() {
			return number;
		}
	};

	/**
	 * 游戏中用户类型
	 * 
	 */
	public static enum UserType {
		TGTTypeAnonymous(0), 
		TGTTypeRegistered(1);

		/**
		 * Code written into the user_type field of the user report built by setUser.
		 */
		private int number;

		private UserType(int number) {
			this.number = number;
		}

		public int getNumber() {
			return number;
		}
	};
	
	//统计SDK的名字
	private static String sdkName = "game_analysis";
	//统计SDK的模块名
	private static String moduleName = "GameAnalysis";
	//统计SDK的版本
	private static String sdkVersion = "1.9.2";
	//外部键值存储的名字
	private static String prefsName = "__TyrantdbGameTracker__";
	//游戏运行时所需要的、AndroidManifest文件里定义的权限
	private static String[] requiredPermissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	//检验权限时调用的requestCode，用于调用ActivityCompat.requestPermissions函数时传递以及重载onRequestPermissionsResult函数时读取
	private static int permissionRequestCode = 154;
	//单线程池，使得所有外部调用异步执行
	private static ThreadPoolExecutor executor = null;
	//信号量，在初始化时检查必要权限用，由于检查权限后需要等待用户同意或者拒绝当前申请的权限，所以需要一个信号量用于等待知晓结果，以及做超时处理
	private static Semaphore permissionSemaphore = null;
	//应用的Context
	private static Context appContext = null;
	//调用者指定的游戏id
	private static String appId = null;
	//调用者传入的，统计时传递
	private static String channel = null;
	//调用者指定的游戏版本信息，默认为当前app的版本信息
	private static String appVersion = null;
	//在初始化时是否需要等待用户同意所需权限
	private static boolean checkPermissions = true;
	/**
	 * Built in initTracker as sdkName, a dash and appId; for example appId "abc" gives
	 * "game_analysis-abc". Passed to the init of both trackers.
	 */
	private static String storeName = null;
	//用于各类相关信息的存储
	private static ExternalPropertyStore keyValueStore = null;
	/**
	 * Device-level tracker created in initTracker; it receives the init, login, user count and
	 * play time reports.
	 */
	private static EventTracker mobileTracker = null;
	/**
	 * User-level tracker created lazily by the first reportUser. While it is null, level and
	 * server reports are dropped and play time goes only to mobileTracker.
	 */
	private static EventTracker userTracker = null;
	/**
	 * Kept in landscape order: initTracker swaps the values so the width is the longer side.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static String deviceName = null;
	private static String systemVersion = null;
	private static String provider = null;
	private static String network = null;
	/**
	 * ANDROID_ID from secure settings, or null when it is empty or longer than 64 chars. deviceId2
	 * follows the same length rule for the id from AdvertisingIdHelper.
	 */
	private static String deviceId3 = null;
	private static String deviceId2 = null;
	/**
	 * Both get the same value from InstallIdHelper in initTracker and are sent side by side in
	 * each report.
	 */
	private static String installUuid = null;
	private static String persistUuid = null;
	/**
	 * Session bounds. sessionEnd is null while any activity is started, and the timer thread reads
	 * both after its 30-second wait.
	 */
	private static Date sessionStart = null;
	private static Date sessionEnd = null;
	/**
	 * Last reported level and the time it was first set. Both are cleared on a user switch, so
	 * cost_time is never computed across two users.
	 */
	private static Integer lastLevel = null;
	private static Date levelStartTime = null;
	/**
	 * Reset to an empty map, together with a null tag, whenever reportUser sees a new user id.
	 */
	private static HashMap userExtras = null;
	private static String currentUserTag = null;
	private static HashMap userAttributes = null;
	/**
	 * Preference key built from appId in initTracker; the same key is used for the external store.
	 */
	private static String loggedUsersKey = null;
	/**
	 * Ids of users that logged in on this device, capped at 100. Restored in initTracker and
	 * persisted by reportUser.
	 */
	private static HashSet loggedUsers = null;
	//在session中
	private static HashSet activeActivities = null;
	//所有activity停止后延迟30秒判定session结束的线程
	private static Thread sessionTimer = null;
	//可选的配置类，通过反射读取各推广平台的配置项
	private static Class configClass = null;
	//InMobi SDK类，通过反射获取
	private static Class inMobiClass = null;
	//AdWords转化追踪类，通过反射获取
	private static Class adWordsClass = null;
	//Unity Ads安装追踪类，通过反射获取
	private static Class unityAdsClass = null;
	//AdWords再营销类，通过反射获取
	private static Class adWordsRemarketingClass = null;
	//InMobi Analytics类，通过反射获取
	private static Class inMobiAnalyticsClass = null;

	/**
	 * Called from an activity's onStart and ignored until init has created the executor. Queuing
	 * the work keeps it behind the initTracker task, which creates activeActivities.
	 */
	public static synchronized void onActivityStarted(final Activity activity) {
		if (executor == null) {
			return;
		}

		if (activity != null) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					recordActivityStart(activity);
				}
			});
		}
	}

	//记录activity启动，离开游戏超过30秒时开始新的session
	private static void recordActivityStart(Activity activity) {
		// Keyed by class name, so two live instances of the same activity class count as one.
		String activityName = activity.getClass().getName();
		
		// Every started activity is recorded; only the first of them starts or resumes a session.
		if (activeActivities.add(activityName) && activeActivities.size() == 1) {
			Date currentTime = new Date();
			
			// Coming back within the 30-second window cancels the pending end-of-session report:
			// the interrupt makes the timer thread's sleep throw, and the thread exits.
			if (sessionTimer != null) {
				sessionTimer.interrupt();
				sessionTimer = null;
			}

			// no session start recorded yet
			if (sessionStart == null) {
				currentTime = new Date();

				sessionStart = currentTime;
			} else {
				// no session end recorded
				if (sessionEnd == null) {
					// This is the case right after initTracker, which sets sessionStart before any
					// activity starts, so the first start keeps that initial time.
					return;
				}

				// outside game over 30s
				if (System.currentTimeMillis() - sessionEnd.getTime() > 30000) {
					log("Start with a new session.");
					
					sessionStart = currentTime;
				}
			}
			
			// Clearing the end marks the session active again; a timer thread that reads it after
			// this sees null and returns without reporting.
			sessionEnd = null;
		}
	}
	
	private static void recordActivityStop(Activity activity) {
		String activityName = activity.getClass().getName();
		// Removal is by class name; a stop for a class that was never started leaves the set
		// unchanged.
		activeActivities.remove(activityName);
		
		if (activeActivities.size() == 0) {
			log("all activities stopped.");

			// Recorded at the stop, so play time ends here and excludes the 30-second wait.
			sessionEnd = new Date();
			
			// Only one timer is kept; an earlier one is interrupted before it is replaced.
			if (sessionTimer != null) {
				sessionTimer.interrupt();
			}
			
			// Runs on its own thread, not the executor, so its reads of the static session fields
			// are not ordered with the queued tasks.
			sessionTimer = new Thread() {

				@Override
				public void run() {
					super.run();
					
					// wait 30 seconds
					try {
						Thread.sleep(30000);
						
						log("session end.");
						
						// Copied to locals so the null check and the subtraction use the same
						// values.
						Date s_sessionEnd = sessionEnd;
						Date s_sessionStart = sessionStart;
						
						if (s_sessionEnd == null || s_sessionStart == null) {
							return;
						}
						
						// Whole seconds: a start at 1,000,000 ms and an end at 1,125,500 ms give
						// 125. Anything under one second gives 0, and no report is sent.
						long playTime = (s_sessionEnd.getTime() - s_sessionStart.getTime()) / 1000;
						
						if (playTime > 0) {
							JSONObject event = new JSONObject();
							
							try {
								event.put("play_time", playTime);
								event.put("ga_ver", sdkVersion);
								event.put("device", "Android");
								
								if (deviceId2 != null) {
									event.put("device_id2", deviceId2);
								}
								
								if (deviceId3 != null) {
									event.put("device_id3", deviceId3);
								}
								
								event.put("install_uuid", installUuid);
								event.put("persist_uuid", persistUuid);
								
								// The same JSON object goes to both trackers: identifyType is set
								// to user first, then overwritten with mobile for the device
								// report.
								if (userTracker != null) {
									event.put("identifyType", "user");
									
									userTracker.report("play_game", event);
								}
								
								event.put("identifyType", "mobile");
								mobileTracker.report("play_game", event);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (InterruptedException e) {
						// An interrupt during the sleep means an activity started again in time,
						// so the session continues and nothing is reported.
						log("session continue.");
						
						return;
					}
				}
				
			};
			
			sessionTimer.start();
		}
	}
	/**
	 * 在运行时申请所需的权限
	 * @param activity 当前activity
	 * @return 如果发起了权限申请，返回true
	 */
	private static boolean requestPermissions(final Activity activity) {
		// Collects only the entries of requiredPermissions that are not yet granted and asks for
		// them in one request tagged with permissionRequestCode. The answer arrives later through
		// onRequestPermissionsResult, so the return value only says whether a request was made.
		List requirePermissions = new ArrayList();
		
		for (String permission : requiredPermissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				requirePermissions.add(permission);
			}
		}
		
		int countOf = requirePermissions.size();
		
		if (countOf > 0) {
			String[] permissions = new String[countOf];
			
			for (int i = 0; i < countOf; i++) {
				permissions[i] = (String) requirePermissions.get(i);
			}
			
			ActivityCompat.requestPermissions(activity, permissions, permissionRequestCode);
			
			return true;
		} else {
			return false;
		}
	}
	
	//按东八区计算两个时间戳之间相差的天数，不小于0
	private static long daysBetween(long a, long b) {
		// Shifts both times by 8 hours (28,800,000 ms) so that integer division by 86,400,000 ms
		// counts days at UTC+8. For example, a = 0 and b = 57,600,000 land on day 0 and day 1,
		// which is one day apart after only 16 hours. If a is later than b, the result is 0.
		a += 28800000;
		b += 28800000;
		
		long daysA = a / 86400000;		
		long daysB = b / 86400000;
		long days = daysB - daysA;
		
		if (days < 0) {
			days = 0;
		}
		
		return days;
	}
	
	private static int getTargetSdkVersion() {
		// Returns 0 when the package info can't be read, and initTracker then skips the permission
		// request.
		int targetSdkVersion = 0;
		
		try {
			ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
					PackageManager.MATCH_UNINSTALLED_PACKAGES);
			
			if (appInfo != null) {
				targetSdkVersion = appInfo.targetSdkVersion;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return targetSdkVersion;
	}
	
	private static HashSet decodeLoggedUsers(String encodedLoggedUsers) {
		HashSet users = new HashSet();
		
		// The method always returns a non-null set: empty for null input or for any decoding
		// failure.
		if (encodedLoggedUsers == null) {
			return users;
		}
		
		ObjectInputStream objInputStream = null;
		HashSet restoredUsers = null;
		
		try {
			// Expects Base64 text as written by encodeLoggedUsers; a malformed string makes decode
			// throw, and the catch below handles it.
			byte[] utf8EncodedLoggedUsers = Base64.decode(encodedLoggedUsers, Base64.DEFAULT);
			
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(utf8EncodedLoggedUsers);
			
			objInputStream = new ObjectInputStream(byteArrayInputStream) {

				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String className = desc.getName();
					
					// Only HashSet and String class descriptors resolve. Any other class in the
					// stream throws InvalidClassException, which the catch turns into an empty
					// result.
					if (!HashSet.class.getName().equals(className) && !String.class.getName().equals(className)) {
						throw new InvalidClassException(className, "Unexpected class in logged users.");
					}
					
					return super.resolveClass(desc);
				}
			};
			
			restoredUsers = (HashSet) objInputStream.readObject();
		} catch (Exception e) {
			new Exception("Decode logged users failed.", e).printStackTrace();
		} finally {
			if (objInputStream != null) {
				try {
					objInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (restoredUsers != null) {
			try {
				// Elements are copied one at a time; if one is not a String, the ones copied
				// before it are kept.
				for (Object user : restoredUsers) {
					users.add((String) user);
				}
			} catch (ClassCastException e) {
				new Exception("Decode logged users failed.", e).printStackTrace();
			}
		}
		
		return users;
	}
	
	private static String encodeLoggedUsers(HashSet users) {
		// Serializes the set with Java serialization, then Base64.DEFAULT, which inserts line
		// breaks that Base64.decode accepts. Returns null for a null set or on any failure.
		if (users == null) {
			return null;
		}
		
		String encodedLoggedUsers = null;
		
		ObjectOutputStream objOutputStream = null;
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		
		try {
			objOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			
			objOutputStream.writeObject(users);
			objOutputStream.flush();
			
			encodedLoggedUsers = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			new Exception("encode logged users failed.", e).printStackTrace();
		} finally {
			if (objOutputStream != null) {
				try {
					objOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return encodedLoggedUsers;
	}
	
	/**
	 * 初始化统计，如果当前设备没有取得SDCard访问权限时，应用会询问用户授权，需要在activity的onRequestPermissionsResult函数中调用
	 * 本类的onRequestPermissionsResult函数来进行授权回调。
	 *  
	 * @param activity 当前activity
	 * @param appId 调用者指定游戏id。有效值：非空且长度不超过256
	 * @param channel 调用者指定的渠道信息。有效值：非空且长度不超过256
	 * @param game_ver 调用者指定的游戏版本信息，例如：1.0.0。有效值：非空且长度不超过256
	 * @param checkPermissions 是否需要在初始化时检查以及询问用户授权获取用户同意，true则在初始化时检查并询问授权，需要
	 *                         activity的onRequestPermissionsResult函数中调用onRequestPermissionsResult函数进行回调
	 */
	public synchronized static void init(final Activity activity, String appId, String channel, String game_ver, boolean checkPermissions) {
		//--------------参数检查-------------------
		if (appId == null || appId.length() == 0 || appId.length() > 256) {
			// Validation runs on the caller thread. With a bad appId or activity nothing is set
			// up, and executor stays null, so every other public call is ignored.
			log("appId is illegal, TyrantdbGameTracker will not work.");
			
			return;
		}
		
		if (activity == null) {
			log("activity is illegal, TyrantdbGameTracker will not work.");
			
			return;
		}
		
		// executor doubles as the initialized flag, so a second init returns before changing any
		// state.
		if (executor != null) {
			log("duplicately call init, will have no effect.");
			
			return;
		}
		
		//--------------记录传入参数数据-----------
		appContext = activity.getApplicationContext();
		GameTracker.appId = appId;
		
		// An invalid channel or game_ver is dropped without notice: channel stays null and is left
		// out of reports, and appVersion is later filled from the package.
		if (channel != null && channel.length() != 0 && channel.length() <= 256) {
			GameTracker.channel = channel;
		}
		
		if (game_ver != null && game_ver.length() != 0 && game_ver.length() <= 256) {
			GameTracker.appVersion = game_ver;
		}
		
		GameTracker.checkPermissions = checkPermissions;
		
		//------------------准备执行-------------------
		//构建单线程池，使得所有外部调用异步执行
		//启动初始化线程
		executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue());
		executor.execute(new Runnable() {

			@Override
			public void run() {
				initTracker(activity);
			}
			
		});
		
		//利用反射设置 inmobi、adwords、unity
		try {
			// The config class is optional; when it is absent, every value below stays null and
			// the matching reports are skipped.
			configClass = Class.forName("com.xindong.tyrantdb.TyrantdbGameTrackerConfig");
		} catch (ClassNotFoundException ex) {
			;
		} catch (LinkageError ex) {
			;
		}
		
		String inmobiId = null;
		String activateConversionId = null;
		String activateLabel = null;
		String secondLoginConversionId = null;
		String secondLoginLabel = null;
		String unityGameId = null;
		
		if (configClass != null) {
			try {
				// get(null) reads a static field. Each group has its own try, so a missing field
				// disables only its own report. In a pair, a failure on the second field leaves it
				// null, and both fields are required later.
				inmobiId = (String) configClass.getField("inmobiID").get(null);
			} catch (IllegalArgumentException ex) {
				;
			} catch (IllegalAccessException ex) {
				;
			} catch (NoSuchFieldException ex) {
				;
			} catch (ClassCastException ex) {
				;
			}
			
			try {
				activateConversionId = (String) configClass.getField("activateConversionID").get(null);
				activateLabel = (String) configClass.getField("activateLabel").get(null);
			} catch (IllegalArgumentException ex) {
				;
			} catch (IllegalAccessException ex) {
				;
			} catch (NoSuchFieldException ex) {
				;
			} catch (ClassCastException ex) {
				;
			}
			
			try {
				secondLoginConversionId = (String) configClass.getField("secondLoginConversionID").get(null);
				secondLoginLabel = (String) configClass.getField("secondLoginLabel").get(null);
			} catch (IllegalArgumentException ex) {
				;
			} catch (IllegalAccessException ex) {
				;
			} catch (NoSuchFieldException ex) {
				;
			} catch (ClassCastException ex) {
				;
			}
			
			try {
				unityGameId = (String) configClass.getField("unity3dAdsGameId").get(null);
			} catch (IllegalArgumentException ex) {
				;
			} catch (IllegalAccessException ex) {
				;
			} catch (NoSuchFieldException ex) {
				;
			} catch (ClassCastException ex) {
				;
			}
		}
		
		//启动inmobi、adwords、unity
		try {
			try {
				// The inner try keeps a missing first library from skipping the code after it.
				inMobiClass = Class.forName("com.inmobi.commons.InMobi");
				
				if (inmobiId != null) {
					Class logLevelEnum = Class.forName("com.inmobi.commons.InMobi$LOG_LEVEL");
					
					Field fDEBUG = logLevelEnum.getDeclaredField("DEBUG");
					
					Method methodSetLogLevel = inMobiClass.getMethod("setLogLevel", logLevelEnum);
				
					methodSetLogLevel.invoke(null, fDEBUG.get(null));
					
					Method methodInitialize = inMobiClass.getMethod("initialize", Context.class, String.class);
	
					methodInitialize.invoke(null, appContext, inmobiId);
				}
			} catch (ClassNotFoundException ex) {
				;
			} catch (LinkageError ex) {
				;
			} catch (IllegalArgumentException ex) {
				;
			} catch (IllegalAccessException ex) {
				;
			} catch (InvocationTargetException ex) {
				ex.printStackTrace();
			} catch (NoSuchMethodException ex) {
				;
			} catch (NoSuchFieldException ex) {
				ex.printStackTrace();
			}

			// If this class is missing, the ClassNotFoundException jumps to the outer catch, so
			// the first-open bookkeeping below runs only when the class loads.
			adWordsClass = Class.forName("com.google.ads.conversiontracking.AdWordsConversionReporter");

			if (activateConversionId != null && activateLabel != null) {
				Method methodReportWithConversionId = adWordsClass.getMethod("reportWithConversionId", Context.class, String.class, String.class, String.class,
						boolean.class);
				
				methodReportWithConversionId.invoke(null, appContext, activateConversionId, activateLabel, "0", true);
			}

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

			// 0 means no first open has been recorded yet; in that case the current time is saved.
			long firstOpenTime = preferences.getLong("__TyrantdbGameTracker_FirstOpenTime__", 0);

			if (firstOpenTime > 0) {
				// A later init on the same UTC+8 day as the first open sends the second-login
				// conversion. An init on any later day sends nothing.
				if (daysBetween(firstOpenTime, (new Date()).getTime()) == 0) {
					if (secondLoginConversionId != null && secondLoginLabel != null) {
						Method methodReportWithConversionId = adWordsClass.getMethod("reportWithConversionId", Context.class, String.class, String.class, String.class, boolean.class);

						methodReportWithConversionId.invoke(null, appContext, secondLoginConversionId, secondLoginLabel, "0", true);
					}
				}
			} else {
				// commit writes synchronously, so the first-open time is stored before init goes
				// on.
				preferences.edit().putLong("__TyrantdbGameTracker_FirstOpenTime__", (new Date()).getTime()).commit();
			}
		} catch (ClassNotFoundException ex) {
			;
		} catch (LinkageError ex) {
			;
		} catch (IllegalArgumentException ex) {
			;
		} catch (IllegalAccessException ex) {
			;
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
		} catch (NoSuchMethodException ex) {
			;
		}

		try {
			unityAdsClass = Class.forName("com.unity3d.ads.installtracking.UnityAdsInstallTracking");

			if (unityGameId != null) {
				Method methodTrack = unityAdsClass.getMethod("track", Activity.class, String.class);

				// Passes the activity itself, unlike the other calls, which get the application
				// context.
				methodTrack.invoke(null, activity, unityGameId);
			}
		} catch (ClassNotFoundException ex) {
			;
		} catch (LinkageError ex) {
			;
		} catch (IllegalArgumentException ex) {
			;
		} catch (IllegalAccessException ex) {
			;
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
		} catch (NoSuchMethodException ex) {
			;
		}
		
		try {
			adWordsRemarketingClass = Class.forName("com.google.ads.conversiontracking.AdWordsRemarketingReporter");
		} catch (ClassNotFoundException ex) {
			;
		} catch (LinkageError ex) {
			;
		}
		
		try {
			// Looked up here; setUser calls into it to report a custom goal when it loaded.
			inMobiAnalyticsClass = Class.forName("com.inmobi.analytics.InMobiAnalytics");
		} catch (ClassNotFoundException ex) {
			;
		} catch (LinkageError ex) {
			;
		}
	}

	// thread process
	private static void initTracker(final Activity activity) {
		//检查是否需要权限询问与获取
		if (checkPermissions && getTargetSdkVersion() >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//权限检查以及询问，异步的，通过callback获取用户授权意图
			if (requestPermissions(activity)) {
				//带超时（60s）等待用户处理权限申请后再继续进行初始化工作
				permissionSemaphore = new Semaphore(1);
				
				// new Semaphore(1) starts with one permit. This acquire takes it, so the timed
				// tryAcquire below blocks until onRequestPermissionsResult releases a permit or 60
				// seconds pass. In both cases initialization continues, whether or not the
				// permission was granted.
				try {
					permissionSemaphore.acquire();
				} catch (InterruptedException e) {
					;
				}
				
				try {
					if (!permissionSemaphore.tryAcquire(60, TimeUnit.SECONDS)) {
						log("receive request permission callback timeout.");
					}
				} catch (InterruptedException e) {
					;
				}
			}
		}
		
		//初始化键值存储器
		keyValueStore = new ExternalPropertyStore(prefsName, appContext);
		
		storeName = new StringBuilder(sdkName).append("-").append(appId).toString();
		
		//记录启动时间
		sessionStart = new Date();
		
		// Created here on the executor thread; the start and stop tasks queued behind this one
		// depend on it.
		activeActivities = new HashSet();
		
		loggedUsersKey = String.format("__TyrantdbGameTracker_%s_LoggedUsers__", appId);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		
		// Preferences are read first, and the external store is the fallback when the preference
		// is missing.
		String encodedLoggedUsers = preferences.getString(loggedUsersKey, null);
		
		if (encodedLoggedUsers == null) {
			encodedLoggedUsers = keyValueStore.getProperty(loggedUsersKey);
		}
		
		loggedUsers = decodeLoggedUsers(encodedLoggedUsers);
		
		mobileTracker = new EventTracker();
		
		mobileTracker.init(appContext, storeName, moduleName, "game_mobile", false);
		
		DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
		
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		// Swap so the width is the longer side: 1080 x 1920 becomes 1920 x 1080.
		if (screenHeight > screenWidth) {
			int temp = screenWidth;
			
			screenWidth = screenHeight;
			screenHeight = temp;
		}
		
		String model = android.os.Build.MODEL;
	    String brand = android.os.Build.BRAND;
	    
	    // Model and brand count as valid at 1 to 256 chars. Both invalid gives "unknown"; only
	    // brand valid gives the brand followed by " unknown"; only model valid gives the model.
	    // With both valid, brand "acme" and model "X1" give "acme X1".
	    if ((model == null || model.length() == 0 || model.length() > 256) &&
	    	(brand == null || brand.length() == 0 || brand.length() > 256)) {
	    	deviceName = "unknown";
	    } else {
	    	if (model == null || model.length() == 0 || model.length() > 256) {
	    		model = new StringBuilder(brand).append(" unknown").toString();
	    	} else {
	    		if (brand == null || brand.length() == 0 || brand.length() > 256) {
	    			;
	    		} else {
		    		model = new StringBuilder(brand).append(" ").append(model).toString();
	    		}
	    	}
	    	
	    	deviceName = model;
	    }
	    
	    systemVersion = android.os.Build.VERSION.RELEASE;
	    
	    // The release string gets an "Android " prefix, or becomes "unknown" when it is null,
	    // empty or over 256 chars.
	    if (systemVersion != null && systemVersion.length() != 0 && systemVersion.length() <= 256) {
	    	systemVersion = new StringBuilder("Android").append(" ").append(systemVersion).toString();
	    } else {
	    	systemVersion = "unknown";
	    }
	    
	    TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
	    
	    if (telephonyManager != null) {
	    	provider = telephonyManager.getNetworkOperatorName();
	    	
	    	if (provider == null || provider.length() == 0 || provider.length() > 256) {
	    		provider = "unknown";
	    	}
	    } else {
	    	provider = "unknown";
	    }
	    
	    deviceId3 = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	    
	    if (deviceId3 != null && (deviceId3.length() == 0 || deviceId3.length() > 64)) {
	    	deviceId3 = null;
	    }
	    
	   
	    AdvertisingIdHelper.AdvertisingIdInfo advertisingIdInfo = AdvertisingIdHelper.getInfo(appContext);
	    
	    if (advertisingIdInfo != null) {
	    	deviceId2 = advertisingIdInfo.getId();
		    
		    if (deviceId2 != null && (deviceId2.length() == 0 || deviceId2.length() > 64)) {
		    	deviceId2 = null;
		    }
	    }
	    
	    persistUuid = installUuid = InstallIdHelper.getInstallId(appContext);
	    
	    // Network code: "0" for Wi-Fi, the numeric subtype as text for a connected mobile network
	    // with a known subtype, and "-1" otherwise, including no connection.
	    String network = "-1";
	    
	    ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
	    
	    if (connectivityManager != null) {
	    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    	
	    	if (networkInfo != null && networkInfo.isConnected()) {
	    		int networkType = networkInfo.getType();
	    		
	    		if (networkType == ConnectivityManager.TYPE_WIFI) {
	    			network = "0";
	    		} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
	    			int networkSubType = networkInfo.getSubtype();
	    			
	    			if (networkSubType != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
	    				network = String.valueOf(networkSubType);
	    			}
	    		}
	    	}
	    }
	    
	    GameTracker.network = network;
	    
	    if (GameTracker.network == null || GameTracker.network.length() == 0) {
	    	GameTracker.network = "-1";
	    }
	    
	    // Runs only when the caller gave no valid game_ver: it uses the package versionName, else
	    // "unknown".
	    if (appVersion == null) {
	    	try {
				PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.MATCH_UNINSTALLED_PACKAGES);
				
				if (packageInfo != null) {
					appVersion = packageInfo.versionName;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
			
			if (appVersion == null || appVersion.length() == 0 || appVersion.length() > 256) {
				appVersion = "unknown";
			}
	    }
	    
	    JSONObject data = new JSONObject();
	    
	    //上报设备初始化信息
	    try {
			data.put("identifyType", "mobile");
			data.put("device", "Android");
			
			if (channel != null) {
				data.put("channel", channel);
			}
			
			data.put("width", screenWidth);
			data.put("height", screenHeight);
			data.put("device_name", deviceName);
			data.put("system_version", systemVersion);
			data.put("provider", provider);
			data.put("network", network);
			data.put("ver", appVersion);
			data.put("ga_ver", sdkVersion);
			
			if (deviceId2 != null) {
				data.put("device_id2", deviceId2);
			}
			
			if (deviceId3 != null) {
				data.put("device_id3", deviceId3);
			}
			
			data.put("install_uuid", installUuid);
			data.put("persist_uuid", persistUuid);
			
			// When the tracker is not ready, the init report is keyed by a value built from the
			// two device ids, either of which may be null.
			if (mobileTracker.isReady()) {
				mobileTracker.reportInit(data);
			} else {
				mobileTracker.reportInitWithKey(UserKeyHelper.buildKey(deviceId2, deviceId3), data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
		log(String.format("Init success (%s), game version: %s, app id: %s, channel: %s", sdkVersion, appVersion, appId, channel));
	}
	
	private static void log(String str) {
		Log.d("TyrantdbGameTracker", str);
	}
	
	/**
	 * activity的onRequestPermissionsResult函数中调用
	 */
	public synchronized static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only this request code counts, and the grant results are not inspected, so a denial also
		// lets initTracker continue. With no semaphore yet, the call does nothing.
		if (requestCode == permissionRequestCode) {
			if (permissionSemaphore != null) {
				permissionSemaphore.release();
			}
		}
	}
	
	/**
	 * 在activity的onStop函数中调用
	 * @param activity
	 */
	public synchronized static void onActivityStopped(final Activity activity) {
		// Same guard and queuing as onActivityStarted, so a stop always runs after any start
		// queued before it.
		if (executor == null) {
			return;
		}

		if (activity != null) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					recordActivityStop(activity);
				}
			});
		}
	}
	

	/**
	 * 设置用户信息
	 * 
	 * @param userId 用户id。有效值：非空且长度不超过256
	 * @param userType 用户类型，当游戏提供账号注册或与第三方账号关联功能时使用Registered，否则使用Anonymous。
	 *                 请保证使用相同的userType进行对同一用户的登录统计。
	 * @param userSex 用户性别。有效值：TGTSexMale/TGTSexFemale/TGTSexUnknown
	 * @param userAge 用户年龄。有效值：大于等于0的整型数
	 * @param userName 用户昵称。有效值：长度小于等于256
	 */
	public synchronized static void setUser(String userId, UserType userType, Gender userSex, int userAge, String userName) {
		// Checks run on the caller thread; invalid input is logged, and nothing is queued or
		// reported.
		if (executor == null) {
			log("please call init first.");
			
			return;
		} else {
			if (userId == null || userId.length() == 0 || userId.length() > 256) {
				log("userId is illegal.");
				
				return;
			} else {
				if (userAge < 0 || userType == null || userSex == null) {
					log("userAge or userType or userSex is illegal");
					
					return;
				}
			}
		}
		
		final JSONObject data = new JSONObject();
		
		try {
			data.put("user_id", userId);
			data.put("user_type", userType.getNumber());
			data.put("user_sex", userSex.getNumber());
			data.put("user_age", userAge);
			
			// An invalid name is left out, and reportUser then fills in "undefined" for a new
			// user.
			if (userName != null && userName.length() != 0 && userName.length() <= 256) {
				data.put("user_name", userName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			        	
		// Queued so that the user report uses the device fields gathered by initTracker.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				reportUser(data);
			}
	    });
		
		//读取配置并上报推广平台
		String userConversionId = null;
		String userLabel = null;
		
		// The conversion and custom-goal reports below run on the caller thread on every setUser
		// call, including repeats for the same user.
		if (configClass != null) {
			try {
				userConversionId = (String) configClass.getField("userConversionID").get(null);
				userLabel = (String) configClass.getField("userLabel").get(null);
			} catch (IllegalArgumentException ex) {
				;
			} catch (IllegalAccessException ex) {
				;
			} catch (NoSuchFieldException ex) {
				;
			} catch (ClassCastException ex) {
				;
			}
		}
		
		try {
			if (adWordsClass != null && userConversionId != null && userLabel != null) {
				Method methodReportWithConversionId = adWordsClass.getMethod("reportWithConversionId", Context.class, String.class, String.class, String.class,
						boolean.class);
				
				methodReportWithConversionId.invoke(null, appContext, userConversionId, userLabel, "0", true);
			}
		} catch (IllegalArgumentException ex) {
			;
		} catch (IllegalAccessException ex) {
			;
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
		} catch (NoSuchMethodException ex) {
			;
		}
		
		try {
			if (inMobiAnalyticsClass != null) {
				Method methodReportCustomGoal = inMobiAnalyticsClass.getMethod("reportCustomGoal", String.class);
				
				methodReportCustomGoal.invoke(null, "createUser");
			}
		} catch (IllegalArgumentException ex) {
			;
		} catch (IllegalAccessException ex) {
			;
		} catch (InvocationTargetException ex) {
			ex.printStackTrace();
		} catch (NoSuchMethodException ex) {
			;
		}
	}

	//thread process
	private static void reportUser(JSONObject data) {
		//create userTracker
		if (userTracker == null) {
			// Created by the first setUser and reused for every later user.
			userTracker = new EventTracker();
			
			userTracker.init(appContext, storeName, moduleName, "game_user", false);
		}
		
		try {
			String key = data.getString("user_id");
			
			//check if has set user before
			if (!key.equals(userTracker.getIdentity())) {
				//切换用户时重置等级、服务器及用户属性相关状态
				lastLevel = null;
				levelStartTime = null;
				
				userExtras = new HashMap();
				currentUserTag = null;
				userAttributes = new HashMap();
				
				// user_id is removed because the id is passed as the key argument instead.
				data.remove("user_id");
				
				//check and fill fields
				if (!data.has("user_name")) {
					data.put("user_name", "undefined");
				}

				data.put("identifyType", "user");
				data.put("device", "Android");
				
				if (channel != null) {
					data.put("channel", channel);
				}
				
				data.put("width", screenWidth);
				data.put("height", screenHeight);
				data.put("device_name", deviceName);
				data.put("system_version", systemVersion);
				data.put("provider", provider);
				data.put("network", network);
				data.put("ver", appVersion);
				data.put("ga_ver", sdkVersion);
				
				if (deviceId2 != null) {
					data.put("device_id2", deviceId2);
				}
				
				if (deviceId3 != null) {
					data.put("device_id3", deviceId3);
				}
				
				data.put("install_uuid", installUuid);
				data.put("persist_uuid", persistUuid);
				
				// Links the user record to the device tracker's identity.
				data.put("mobile_identify", mobileTracker.getIdentity());
				
				//上报用户初始化
				userTracker.reportInitWithKey(key, data);
			}
			
			//create containers if need
			if (userExtras == null) {
				userExtras = new HashMap();
			}
			
			if (userAttributes == null) {
				userAttributes = new HashMap();
			}
			
			JSONObject event = new JSONObject();
			
			event.put("identifyType", "user");
			event.put("device", "Android");
			event.put("width", screenWidth);
			event.put("height", screenHeight);
			event.put("device_name", deviceName);
			event.put("system_version", systemVersion);
			event.put("provider", provider);
			event.put("network", network);
			event.put("ver", appVersion);
			event.put("ga_ver", sdkVersion);
			
			if (deviceId2 != null) {
				event.put("device_id2", deviceId2);
			}
			
			if (deviceId3 != null) {
				event.put("device_id3", deviceId3);
			}
			
			event.put("install_uuid", installUuid);
			event.put("persist_uuid", persistUuid);
			
			event.put("mobile_identify", mobileTracker.getIdentity());
			
			//report login
			userTracker.report("login", event);
			
			event = new JSONObject();
			event.put("user_id", key);
			event.put("identifyType", "mobile");
			event.put("ga_ver", sdkVersion);
			event.put("device", "Android");
			
			if (deviceId2 != null) {
				event.put("device_id2", deviceId2);
			}
			
			if (deviceId3 != null) {
				event.put("device_id3", deviceId3);
			}
			
			event.put("install_uuid", installUuid);
			event.put("persist_uuid", persistUuid);
			
			mobileTracker.report("login", event);
			
			//记录本机登录过的用户，最多100个
			if (!loggedUsers.contains(key) && loggedUsers.size() < 100) {
				loggedUsers.add(key);
				
				//保存已登录用户列表并上报用户数
				String encodedLoggedUsers = encodeLoggedUsers(loggedUsers);
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
				
				// Saved to both preferences and the external store, the two sources initTracker
				// reads from.
				preferences.edit().putString(loggedUsersKey, encodedLoggedUsers).commit();
				
				keyValueStore.writeProperty(loggedUsersKey, encodedLoggedUsers);
				
				event = new JSONObject();
				event.put("identifyType", "mobile");
				event.put("device", "Android");
				event.put("ga_ver", sdkVersion);
				// The count is taken after adding, so the third distinct user sends 3.
				event.put("user_count", loggedUsers.size());
				
				if (deviceId2 != null) {
					event.put("device_id2", deviceId2);
				}
				
				if (deviceId3 != null) {
					event.put("device_id3", deviceId3);
				}
				
				event.put("install_uuid", installUuid);
				event.put("persist_uuid", persistUuid);
				
				mobileTracker.reportUserCount(event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 调用者设置或者改变用户等级
	 * 
	 * @param level 设置的游戏当前用户等级. 要求大于等于0
	 */
	public synchronized static void setLevel(int level) {
		if (executor == null) {
			log("please call init first.");
			
			return;
		} else {
			// Only level >= 0 is accepted; the report itself is queued.
			if (level < 0) {
				log("level is illegal.");
				
				return;
			}
		}
		
		final JSONObject data = new JSONObject();
		
		try {
			data.put("level", level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			        	
		executor.execute(new Runnable() {
			@Override
			public void run() {
				reportLevel(data);
			}
	    });
	}
	
	private static void reportLevel(JSONObject data) {
		//需要先调用setUser
		if (userTracker == null) {
			// Level reports before any setUser are logged and dropped, because there is no user
			// tracker yet.
			log("please call setUser first");
			
			return;
		}
		
		try {
			Integer newLevel = data.getInt("level");
			
			data.put("ga_ver", sdkVersion);
			data.put("identifyType", "user");
			data.put("device", "Android");
			
			if (lastLevel == null || !newLevel.equals(lastLevel)) {
				//只有升一级时才计算耗时
				if (lastLevel != null && levelStartTime != null) {
					// Repeating the same level reports it again but keeps the start time. For
					// example, level 4 set at 10,000 ms and level 5 at 70,500 ms give cost_time
					// 60, while a jump from 4 to 6 sends none.
					if (newLevel.intValue() - lastLevel.intValue() == 1) {
						long costTime = (System.currentTimeMillis() - levelStartTime.getTime()) / 1000;
						
						data.put("cost_time", costTime);
					}
				}
			
				// The clock restarts on every level change, including the first level after a new
				// user, so the next one-level step is timed from here.
				levelStartTime = new Date();
			}
			
			//update last level
			lastLevel = newLevel;
			
			//report level
			userTracker.report("level", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 调用者设置或者改变用户服务器信息
	 * 
	 * @param serverName 设置的游戏当前用户服务器名称. 有效值：非空且长度不超过256
	 */
	public synchronized static void setServer(String serverName) {
		if (executor == null) {
			log("please call init first.");
			
			return;
		} else {
			// Accepts 1 to 256 chars; the report is queued and needs a prior setUser.
			if (serverName == null || serverName.length() == 0 || serverName.length() > 256) {
				log("server is illegal.");
				
				return;
			}
		}
		
		final JSONObject data = new JSONObject();
		
		try {
			data.put("server", serverName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			        	
		executor.execute(new Runnable() {
			@Override
			public void run() {
				reportServer(data);
			}
	    });
	}
	
	private static void reportServer(JSONObject data) {
		//需要先调用setUser
		if (userTracker == null) {
			log("please call setUser first");
			
			return;
		}
		
		try {
			data.put("ga_ver", sdkVersion);
			data.put("identifyType", "user");
			data.put("device", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The server name is only reported, not kept in any field.
		userTracker.report("server", data);
	}
}
