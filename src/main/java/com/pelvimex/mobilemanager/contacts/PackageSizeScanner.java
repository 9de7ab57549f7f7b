/*
 * Turns installed non-system applications into one-line text records for another layer to consume.
 * loadInstalledPackages caches the PackageManager and fills the shared packageInfos list, so it
 * must run before describePackage, which reads one entry by index, from 0 to getPackageCount() -
 * 1. For each entry describePackage gathers manifest fields, asks the package manager for storage
 * sizes through a PackageSizeObserver callback and blocks until it arrives, then builds a 94-digit
 * 0/1 permission mask and joins everything as KEY:value; pairs, each value passed through
 * Encoder.stringToHex. Errors are swallowed: the method concerned returns 0 or an empty string, or
 * leaves the list as built so far.
 */
package com.pelvimex.mobilemanager.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvimex.mobilemanager.util.Encoder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared static state. The size fields are written by PackageSizeObserver and read by
 * describePackage, which describes one package at a time and reads them only once its own size
 * callback has arrived.
 */
public final class PackageSizeScanner
{
    /**
     * Reset to 0 at the start of each describePackage call and overwritten by the observer
     * callback; they keep 0 when the size lookup fails.
     */
    static long cacheSize;
    static long codeSize;
    static long dataSize;
    static long totalSize;
    /**
     * Cached from the first Context passed to loadInstalledPackages and reused afterwards;
     * describePackage needs it for loadLabel and the size and permission lookups.
     */
    private static PackageManager packageManager=null;
    /**
     * Raw List of PackageInfo, filled only with the entries that pass the filter in
     * loadInstalledPackages.
     */
    static List packageInfos=null;
    
    /**
     * Returns 0 before loadInstalledPackages has run, because packageInfos is still null then.
     */
    public static int getPackageCount()
    {
    	int count=0;
    	try
    	{
	    	if(packageInfos!=null)
	    	{
	    		count=packageInfos.size();
	    	}
    	}
    	catch(Exception ex)
		{
    		return 0;
		}
    		
    	return count;
    }
    
    
    /**
     * Static synchronized, so only one description is built at a time and the shared size fields
     * cannot be overwritten by a concurrent call. Any exception outside the size lookup, such as
     * an index out of range or a list not yet loaded, gives an empty string.
     */
    public static synchronized String describePackage(int listIndex)
	{
    	String result="";
		try
		{
			PackageInfo info=(PackageInfo)packageInfos.get(listIndex);
			
			String packageName=info.applicationInfo.packageName;//包名 
			String pkcname = info.applicationInfo.className;
			String appname = info.applicationInfo.loadLabel(packageManager).toString();//程序名 
			String version=info.versionName;
			int versionCode=info.versionCode;
			int systemapp=0;
			int sdcardapp=1;
			
			// Each flag test gives 1 or 0; for entries added by loadInstalledPackages, SYSTEMAPP
			// is 0, since system apps are filtered out there.
			systemapp=(info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)>0? 1:0;
	        sdcardapp=(info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE)>0? 1:0;
			
			if(packageName==null&&packageName.equals(""))
			{
				packageName="unknown";
			}
	        
	        try
            {
                // Zeroing first means a failed or skipped size lookup reports 0 instead of the
                // previous package's sizes.
                cacheSize = 0L;
                dataSize = 0L;
                codeSize = 0L;
                totalSize = 0L;

                if (packageName != null)
                {
                    try
                    {
                        // Looked up by reflection on the runtime class of the package manager; if
                        // that class does not declare the method, the exception reaches the catch
                        // below and all sizes stay 0.
                        Method sizeMethod = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        PackageSizeObserver sizeObserver = new PackageSizeObserver();
                        // The sizes arrive through the observer callback, on another thread. The
                        // fields are read below only once it has run.
                        sizeMethod.invoke(packageManager, packageName, sizeObserver);
                        // wait() releases this observer's monitor, which lets the synchronized
                        // onGetStatsCompleted run on its own thread; the loop on arrived also
                        // covers a callback that ran before this block was entered, and any
                        // spurious wakeup.
                        synchronized (sizeObserver)
                        {
                            while (!sizeObserver.arrived)
                                sizeObserver.wait();
                        }
                    }
                    catch (Exception invokeException)
                    {
                        invokeException.printStackTrace();
                        // The rethrow only reaches the outer catch, which prints it again and
                        // continues, so a size failure never empties the result.
                        throw invokeException;
                    }
                }

            }
            catch (Exception sizeException)
            {
                sizeException.printStackTrace();
            }
            
            // The mask is always 94 characters, so the PERMISSIONS field below is appended even
            // when getRequestedPermissions returns null.
            String requestedPermissions=collectPermissions(getRequestedPermissions(packageName));
			
			// Example shape: PKG:<hex>;APPNAME:<hex>;VERSIONCODE:<hex>;...; CLS, APPNAME and
			// VERSION are left out when null or empty, and every other key is always present.
			result =result+"PKG:"+Encoder.stringToHex(packageName)+";";
			if(pkcname!=null&&!pkcname.equals(""))
			{
				result =result+"CLS:"+Encoder.stringToHex(pkcname)+";";
			}
			
			if(appname!=null&&!appname.equals(""))
			{
				result =result+"APPNAME:"+Encoder.stringToHex(appname)+";";
			}
			
			if(version!=null&&!version.equals(""))
			{
				result =result+"VERSION:"+Encoder.stringToHex(version)+";";
			}
			
			// Numbers are turned into decimal text with +"" before encoding, so a versionCode of
			// 12 is encoded as the string "12".
			result =result+"VERSIONCODE:"+Encoder.stringToHex(versionCode+"")+";";
			
			result =result+"SYSTEMAPP:"+Encoder.stringToHex(systemapp+"")+";";
			
			result =result+"SDCARDAPP:"+Encoder.stringToHex(sdcardapp+"")+";";
			
			result =result+"CACHSEZE:"+Encoder.stringToHex(cacheSize+"")+";";
			
			result =result+"DATASIZE:"+Encoder.stringToHex(dataSize+"")+";";
			
			result =result+"CODESIZE:"+Encoder.stringToHex(codeSize+"")+";";
			
			result =result+"TOTALSIZE:"+Encoder.stringToHex(totalSize+"")+";";

			// Both time fields always carry the encoding of "0".
			result =result+"INSTALLTIME:"+Encoder.stringToHex(0L+"")+";";
			
			result =result+"LASTUPDATETIME:"+Encoder.stringToHex(0L+"")+";";
			
            if(requestedPermissions != null&&!requestedPermissions.equals(""))
			{
				result =result+"PERMISSIONS:"+Encoder.stringToHex(requestedPermissions)+";";
			}
			
		}
		catch(Exception ex)
		{
			// Any failure while building the record drops every field already appended.
			result="";
		}
		
		return result;
	}
    
    /**
     * Returns one character per permission checked, in the fixed order below, 94 in total, each
     * "1" if the package requested it and "0" otherwise. Example: a package requesting only CAMERA
     * and INTERNET gives "1" at the 18th and 44th characters and "0" everywhere else. A null array
     * yields 94 zeros.
     */
    private static String collectPermissions(String[] permissions)
    {
    	String result = "";
    	try
    	{
    		//有权限则为1，没有则为0
    		result+=hasPermission(permissions,"android.permission.ACCESS_CHECKIN_PROPERTIES");
    		result+=hasPermission(permissions,"android.permission.ACCESS_COARSE_LOCATION");
    		result+=hasPermission(permissions,"android.permission.ACCESS_FINE_LOCATION");
    		result+=hasPermission(permissions,"android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
    		result+=hasPermission(permissions,"android.permission.ACCESS_MOCK_LOCATION");
    		result+=hasPermission(permissions,"android.permission.ACCESS_NETWORK_STATE");
    		result+=hasPermission(permissions,"android.permission.ACCESS_SURFACE_FLINGER");
    		result+=hasPermission(permissions,"android.permission.ACCESS_WIFI_STATE");
    		result+=hasPermission(permissions,"android.permission.ADD_SYSTEM_SERVICE");
    		result+=hasPermission(permissions,"android.permission.BATTERY_STATS");
    		result+=hasPermission(permissions,"android.permission.BLUETOOTH");
    		result+=hasPermission(permissions,"android.permission.BLUETOOTH_ADMIN");
    		result+=hasPermission(permissions,"android.permission.BRICK");
    		result+=hasPermission(permissions,"android.permission.BROADCAST_PACKAGE_REMOVED");
    		result+=hasPermission(permissions,"android.permission.BROADCAST_STICKY");
    		result+=hasPermission(permissions,"android.permission.CALL_PHONE");
    		result+=hasPermission(permissions,"android.permission.CALL_PRIVILEGED");
    		result+=hasPermission(permissions,"android.permission.CAMERA");
    		result+=hasPermission(permissions,"android.permission.CHANGE_COMPONENT_ENABLED_STATE");
    		result+=hasPermission(permissions,"android.permission.CHANGE_CONFIGURATION");
    		result+=hasPermission(permissions,"android.permission.CHANGE_NETWORK_STATE");
    		result+=hasPermission(permissions,"android.permission.CHANGE_WIFI_STATE");
    		result+=hasPermission(permissions,"android.permission.CLEAR_APP_CACHE");
    		result+=hasPermission(permissions,"android.permission.CLEAR_APP_USER_DATA");
    		result+=hasPermission(permissions,"android.permission.CONTROL_LOCATION_UPDATES");
    		result+=hasPermission(permissions,"android.permission.DELETE_CACHE_FILES");
    		result+=hasPermission(permissions,"android.permission.DELETE_PACKAGES");
    		result+=hasPermission(permissions,"android.permission.DEVICE_POWER");
    		result+=hasPermission(permissions,"android.permission.DIAGNOSTIC");
    		result+=hasPermission(permissions,"android.permission.DISABLE_KEYGUARD");
    		result+=hasPermission(permissions,"android.permission.DUMP");
    		result+=hasPermission(permissions,"android.permission.EXPAND_STATUS_BAR");
    		result+=hasPermission(permissions,"android.permission.FACTORY_TEST");
    		result+=hasPermission(permissions,"android.permission.FLASHLIGHT");
    		result+=hasPermission(permissions,"android.permission.FORCE_BACK");
    		result+=hasPermission(permissions,"android.permission.FOTA_UPDATE");
    		result+=hasPermission(permissions,"android.permission.GET_ACCOUNTS");
    		result+=hasPermission(permissions,"android.permission.GET_PACKAGE_SIZE");
    		result+=hasPermission(permissions,"android.permission.GET_TASKS");
    		result+=hasPermission(permissions,"android.permission.HARDWARE_TEST");
    		result+=hasPermission(permissions,"android.permission.INJECT_EVENTS");
    		result+=hasPermission(permissions,"android.permission.INSTALL_PACKAGES");
    		result+=hasPermission(permissions,"android.permission.INTERNAL_SYSTEM_WINDOW");
    		result+=hasPermission(permissions,"android.permission.INTERNET");
    		result+=hasPermission(permissions,"android.permission.MANAGE_APP_TOKENS");
    		result+=hasPermission(permissions,"android.permission.MODIFY_AUDIO_SETTINGS");
    		result+=hasPermission(permissions,"android.permission.MODIFY_PHONE_STATE");
    		result+=hasPermission(permissions,"android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
    		result+=hasPermission(permissions,"android.permission.PERSISTENT_ACTIVITY");
    		result+=hasPermission(permissions,"android.permission.PROCESS_OUTGOING_CALLS");
    		result+=hasPermission(permissions,"android.permission.READ_CALENDAR");
    		result+=hasPermission(permissions,"android.permission.READ_CONTACTS");
    		result+=hasPermission(permissions,"android.permission.READ_FRAME_BUFFER");
    		result+=hasPermission(permissions,"android.permission.READ_INPUT_STATE");
    		result+=hasPermission(permissions,"android.permission.READ_LOGS");
    		result+=hasPermission(permissions,"android.permission.READ_OWNER_DATA");
    		result+=hasPermission(permissions,"android.permission.READ_SMS");
    		result+=hasPermission(permissions,"android.permission.READ_SYNC_SETTINGS");
    		result+=hasPermission(permissions,"android.permission.READ_SYNC_STATS");
    		result+=hasPermission(permissions,"android.permission.REBOOT");
    		result+=hasPermission(permissions,"android.permission.RECEIVE_BOOT_COMPLETED");
    		result+=hasPermission(permissions,"android.permission.RECEIVE_MMS");
    		result+=hasPermission(permissions,"android.permission.RECEIVE_SMS");
    		result+=hasPermission(permissions,"android.permission.RECEIVE_WAP_PUSH");
    		result+=hasPermission(permissions,"android.permission.RECORD_AUDIO");
    		result+=hasPermission(permissions,"android.permission.REORDER_TASKS");
    		result+=hasPermission(permissions,"android.permission.RESTART_PACKAGES");
    		result+=hasPermission(permissions,"android.permission.SEND_SMS");
    		result+=hasPermission(permissions,"android.permission.SET_ACTIVITY_WATCHER");
    		result+=hasPermission(permissions,"android.permission.SET_ALWAYS_FINISH");
    		result+=hasPermission(permissions,"android.permission.SET_ANIMATION_SCALE");
    		result+=hasPermission(permissions,"android.permission.SET_DEBUG_APP");
    		result+=hasPermission(permissions,"android.permission.SET_ORIENTATION");
    		result+=hasPermission(permissions,"android.permission.SET_PREFERRED_APPLICATIONS");
    		result+=hasPermission(permissions,"android.permission.SET_PROCESS_FOREGROUND");
    		result+=hasPermission(permissions,"android.permission.SET_PROCESS_LIMIT");
    		result+=hasPermission(permissions,"android.permission.SET_TIME_ZONE");
    		result+=hasPermission(permissions,"android.permission.SET_WALLPAPER");
    		result+=hasPermission(permissions,"android.permission.SET_WALLPAPER_HINTS");
    		result+=hasPermission(permissions,"android.permission.SIGNAL_PERSISTENT_PROCESSES");
    		result+=hasPermission(permissions,"android.permission.STATUS_BAR");
    		result+=hasPermission(permissions,"android.permission.SUBSCRIBED_FEEDS_READ");
    		result+=hasPermission(permissions,"android.permission.SUBSCRIBED_FEEDS_WRITE");
    		result+=hasPermission(permissions,"android.permission.SYSTEM_ALERT_WINDOW");
    		result+=hasPermission(permissions,"android.permission.VIBRATE");
    		result+=hasPermission(permissions,"android.permission.WAKE_LOCK");
    		result+=hasPermission(permissions,"android.permission.WRITE_APN_SETTINGS");
    		result+=hasPermission(permissions,"android.permission.WRITE_CALENDAR");
    		result+=hasPermission(permissions,"android.permission.WRITE_CONTACTS");
    		result+=hasPermission(permissions,"android.permission.WRITE_GSERVICES");
    		result+=hasPermission(permissions,"android.permission.WRITE_OWNER_DATA");
    		result+=hasPermission(permissions,"android.permission.WRITE_SETTINGS");
    		result+=hasPermission(permissions,"android.permission.WRITE_SMS");
    		result+=hasPermission(permissions,"android.permission.WRITE_SYNC_SETTINGS");
    		
    	}
    	catch(Exception ex)
		{
		}
    	return result;
    }
    
    /**
     * Returns "1" on an exact, case-sensitive match in the requested array, and "0" for an empty
     * name, a null array or no match.
     */
    private static String hasPermission(String[] permissions,String permission  )
    {
    	String result = "0";
    	try
    	{
    		if(permission==null||permission.equals(""))
    		{
    			return "0";
    		}
    		
    		if(permissions!=null)
    		{
    			
	    		for(int i=0;i<permissions.length;i++)
	    		{
	    			if(permission.equals(permissions[i]))
	    			{
	    				//找到权限
	    				result = "1";
	    				// The first match settles the answer, so duplicate entries in the array do
	    				// not matter.
	    				break;
	    			}
	    		}
    		}
    	}
    	catch(Exception ex)
		{
			result="0";
		}
    	return result;
    }
    
    /**
     * Rebuilds packageInfos from getInstalledPackages(0) on every call; an exception part way
     * through returns early and leaves the list with the entries added up to that point.
     */
    public static void loadInstalledPackages(Context context)
    {
    	try
    	{
    		// Only the first Context is used; later calls keep the manager already cached.
    		if(packageManager==null)
    			packageManager=context.getPackageManager();
    		
    		Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
    		launcherIntent.addCategory("android.intent.category.LAUNCHER");
    		
    		if(packageInfos!=null)
    		{
    			packageInfos.clear();
    		}
    		// A new list replaces the old one, so indexes handed out earlier now refer to the new
    		// contents.
    		packageInfos =new ArrayList();
    		List<PackageInfo>installPkgList= packageManager.getInstalledPackages(0);
    		for(int i=0;i<installPkgList.size();i++)
    		{
    			PackageInfo info=installPkgList.get(i);
    			
    			String packageName=info.applicationInfo.packageName;//包名 
                String pkcname = info.applicationInfo.className;
    			String appname = info.applicationInfo.loadLabel(packageManager).toString();//程序名 
    			
    			// Keeps a package only if its package name and label are non-empty, its label is
    			// not "Androidmanager", and FLAG_SYSTEM is not set.
    			if(packageName!= null&&!packageName.equals("")&&appname!=null&&
    				!appname.equals("")&& !appname.equals("Androidmanager")&&
    				(info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)<=0)
    			{
    				packageInfos.add(info);
    			}
    		}
    	}
    	catch(Exception ex)
		{
    		return;
		}
    }
    
    /**
     * Returns null when the package cannot be found or requests no permissions; hasPermission
     * treats null as requesting none.
     */
    private static String[] getRequestedPermissions(String packageName)
    {
        PackageInfo packageInfo = null;
        String[] permissions = null;
        try
        {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            permissions = packageInfo.requestedPermissions;
        }
        catch (PackageManager.NameNotFoundException notFoundException)
        {
            // Only NameNotFoundException is caught here; any other exception propagates to
            // describePackage, which then returns an empty string.
            notFoundException.printStackTrace();
        }

        return permissions;
    }

}
