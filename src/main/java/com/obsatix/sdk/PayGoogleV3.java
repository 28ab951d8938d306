/*
 * Static bridge that forwards store purchase calls to one shared BillingClientLifecycle. initSdk
 * must run first, because it stores the activity and the billing instance that every static method
 * reads. Before that, those fields are null and any call throws. Most calls catch and print that
 * exception, but GetIapReady and onDestroy do not.
 */
package com.obsatix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * 谷歌支付
 */
public class PayGoogleV3 implements ISdkLoader {

	/**
	 * 当前内购管理
	 */
	private static BillingClientLifecycle billingClientLifecycle;
	/**
	 * 当前Activity
	 */

	private static Activity m_activity;
	/**
	 * 打印支付日志
	 */
	private static void debugPayLog(String strMsg) {
		Log.e("PayGoogleV3", "================handleLog => payMsg:" + strMsg);
	}

	/**
	 * 初始化工作
	 */
	@Override
	public void initSdk(Activity activity) {
		try{
			m_activity = activity;
			debugPayLog("initSdk");
			// The instance is fetched before the Play Services check. When services are missing,
			// later calls still reach a client on which Create was never run.
			billingClientLifecycle = getBillingClientLifecycle();
			if (!GoogleSDKLoader.isGooglePlayServicesAvailable(activity)) {
				debugPayLog("GameActivity.isGooglePlayServicesAvailable=false");
				return;
			}
			billingClientLifecycle.Create();
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * 获取内购管理实例
	 */
	private BillingClientLifecycle getBillingClientLifecycle() {
		// Relies on m_activity having been set first, at the start of initSdk.
		return BillingClientLifecycle.getInstance(m_activity.getApplication());
	}

	/**
	 * SDK内部状态是否可用
	 */
	public static boolean GetIapReady() {
		debugPayLog("GetIapReady");
		// Has no try block, so it throws NullPointerException if initSdk never ran.
		return billingClientLifecycle.IapIsReady();
	}

	/**
	 * 商品信息查询
	 *
	 * 商品和订阅接口分开
	 */
	public static void queryProductDetailsAsync(String ProductIDs,String SubIDs) {
		try {
			debugPayLog("queryProductList productIDContext: " + ProductIDs + "\nsubsIDContext:" + SubIDs);
			// Products and subscriptions are queried separately, with false for the ProductIDs
			// list and true for the SubIDs list.
			billingClientLifecycle.queryProductList(ProductIDs, false);
			billingClientLifecycle.queryProductList(SubIDs, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 遗漏订单核验 退款查询 订阅信息查
	 */
	public static void QueryLosterOrder() {
		try {
			debugPayLog("QueryLosterOrder");
			billingClientLifecycle.queryPurchases();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 开启支付流程 productID InAppBills
	 *
	 * @param productId      商品id
	 * @param developerID    游戏帐号信息，负责给SDK做订单绑定
	 */
	public static void Purchase(String productId, String developerID, String obfuscatedUuid) {
		try {
			debugPayLog("Purchase : productId:" + productId + " itemId:" + developerID + "uuid:" + obfuscatedUuid);
			// Starts the flow on the activity stored by initSdk, not on the current activity.
			billingClientLifecycle.launchBillingFlow(m_activity, productId, developerID, obfuscatedUuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 内购行为的订单回调结果
	 *
	 * @param token 商品的token
	 * @param state 商品的消耗标记
	 */
	public static void ConsumeCallback(String token, int state) {
		try {
			debugPayLog("ConsumeCallback orderId :" + token + " consumeState : " + state);
			// Passes the token and state through unchanged.
			billingClientLifecycle.handlePurchase(token, state);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 销毁之前的加载
	 */
	@Override
	public void onDestroy() {
		// Has no null check, so this fails if initSdk never ran.
		billingClientLifecycle.Destroy();
	}

	@Override
	public void onReStart() {
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onUserAgreement(Activity appActivity) {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true for every request without inspecting its codes.
		return true;
	}
}
