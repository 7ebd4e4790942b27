package com.galrarel.android.hotchat.lib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketLauncher {
	
	/**
	 * Keys are channel values as returned by AppConfig.getChannel(); values are store package
	 * names, which the third pass also uses as the set of known stores.
	 */
	private static final Map<String, String> storePackages = new HashMap<String, String>();
	
	static {
		storePackages.put("2", "com.aspire.mm");
		storePackages.put("3", "com.mappn.gfan");
		storePackages.put("4", "com.baidu.appsearch");
		storePackages.put("5", "com.mumayi.market.ui");
		storePackages.put("6", "com.wandoujia.phoenix2");
		storePackages.put("7", "com.nduoa.nmarket");
		storePackages.put("8", "com.eoemobile.netmarket");
		storePackages.put("10", "com.huawei.appmarket");
		storePackages.put("11", "com.qihoo.appstore");
		storePackages.put("12", "com.tencent.android.qqdownloader");
		storePackages.put("13", "com.yingyonghui.market");
		storePackages.put("14", "com.lenovo.leos.appstore");
		storePackages.put("16", "com.oppo.market");
		storePackages.put("17", "com.infinit.wostore.ui");
		storePackages.put("18", "com.sogou.appmall");
		storePackages.put("19", "com.suning.market");
		storePackages.put("20", "cn.goapk.market");
		storePackages.put("22", "com.sec.android.app.samsungapps");
	}
	
	/**
	 * 打开应用市场：优先使用当前渠道对应的市场，其次是几个主流市场，
	 * 再次是任一已安装的已知市场，都没有则直接打开 market:// 链接
	 */
	public static void openMarket(Context cxt) {
		List<PackageInfo> packages = getInstalledNonSystemPackages(cxt);
		// An unmapped channel yields null, which TextUtils.equals never matches to a package name,
		// so the first pass finds nothing.
		String channelPkgName = storePackages.get(AppConfig.getChannel());
		PackageInfo storePackage = null;
		
		//first, check if the store app of the current channel is installed
		for (PackageInfo pInfo : packages) {
			if (TextUtils.equals(pInfo.packageName, channelPkgName)) {
				storePackage = pInfo;
				break;
			}
		}
		
		//then, try to find the first one of major store apps
		if (storePackage == null) {
			for (PackageInfo pInfo : packages) {
				if (isPreferredStore(pInfo.packageName)) {
					storePackage = pInfo;
					break;
				}
			}
		}
		
		//finally, take the first known store app present
		if (storePackage == null) {
			for (PackageInfo pInfo : packages) {
				if (storePackages.containsValue(pInfo.packageName)) {
					storePackage = pInfo;
					break;
				}
			}
		}
		
		if (storePackage == null) {
			try {
				launchView(cxt, getMarketUri(cxt));
			} catch (ActivityNotFoundException e) {
				// no installed app handles market links
				Logger.error(MarketLauncher.class.getSimpleName(), e.toString());
			}
		} else {
			try {
				launchStoreApp(cxt, storePackage);
			} catch (ActivityNotFoundException e) {
				// the chosen store app does not handle market links
				Logger.error(MarketLauncher.class.getSimpleName(), e.toString());
			}
		}
	}
	
	/**
	 * 用指定的市场应用打开本应用的详情页
	 */
	public static void launchStoreApp(Context ctx, PackageInfo pInfo){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// With the intent bound to one package, startActivity throws ActivityNotFoundException to
		// the caller if that app cannot handle the market URI.
		intent.setPackage(pInfo.packageName);
		intent.setData(getMarketUri(ctx));
		// NEW_TASK lets a non-Activity context, such as the application, start the activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	public static void launchView(Context ctx, Uri uri){
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
	
	private static boolean isPreferredStore(String pkgName) {
		return TextUtils.equals("com.baidu.appsearch", pkgName)
				|| TextUtils.equals("com.wandoujia.phoenix2", pkgName)
				|| TextUtils.equals("com.qihoo.appstore", pkgName)
				|| TextUtils.equals("com.tencent.android.qqdownloader", pkgName);
	}
	
	private static Uri getMarketUri(Context cxt) {
		return Uri.parse("market://details?id=" + cxt.getPackageName());
	}
	
	private static List<PackageInfo> getInstalledNonSystemPackages(Context cxt) {
		List<PackageInfo> result = new ArrayList<PackageInfo>();
		for (PackageInfo pInfo : cxt.getPackageManager().getInstalledPackages(0)) {
			//if it is not a system app
			if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				result.add(pInfo);
				Logger.error(pInfo.packageName, pInfo.toString());
			}
		}
		return result;
	}
	
}
