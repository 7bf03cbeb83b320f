package com.inmobi.ltvp.events;

import android.content.Context;

import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.ltvp.db.IMAppEventsQueue;
import com.inmobi.ltvp.db.IMAppFunctions;
import com.inmobi.ltvp.db.IMAppFunctions.FunctionName;
import com.inmobi.ltvp.net.NetworkManager;
import com.inmobi.ltvp.util.IMAppUtils;

import java.util.Map;

/**
 * Singleton entry point that records app events into a queue and triggers their processing; obtain
 * it through getInstance before calling any event method.
 */
public class IMLTVPEvents {

	private static IMLTVPEvents sharedInstance = null;
	private static Context appContext = null;
	private IMAppEventsQueue eventsQueue = null;
	/**
	 * No-arg constructor
	 */
	private IMLTVPEvents() {

	}

	/***
	 * 
	 * @param context
	 *            is a context of the application
	 * @return the IMLTVPEvents shared instance
	 */
	public synchronized static IMLTVPEvents getInstance(Context context) {
		// Only the first caller's context is kept, reduced to the application context so no
		// activity is held; later contexts are ignored.
		if (appContext == null) {
			appContext = context.getApplicationContext();
			IMAppUtils.setContext(appContext);
		}
		// The user agent is fetched once and shared through a static field, so later calls skip
		// the lookup.
		if (IMAppUtils.WEBVIEW_USERAGENT == null) {
			IMAppUtils.WEBVIEW_USERAGENT = InternalSDKUtil.getUserAgent(appContext);
		}
		// Config refresh and resetting the ping flag run only when the singleton is first created.
		if (null == sharedInstance) {
			sharedInstance = new IMLTVPEvents();
			IMAppUtils.updateConfigFromServer();
			IMAppUtils.setStartHandle(false);
		}

		// The queue and the network manager are refreshed on every call, so each caller sees them
		// in place even after the singleton already exists.
		sharedInstance.eventsQueue = IMAppEventsQueue.getInstance();
		NetworkManager.startInstance();
		return sharedInstance;
	}

	/**
	 * Enum for Item types
	 */
	public enum IMItemType {
		CONSUMABLE, DURABLE, PERSONALIZATION
	}

	/**
	 * Enum for Section status
	 */
	public enum IMSectionStatus {
		COMPLETED, FAILED, CANCELED
	}

	/***
	 * Call this function at the beginning of your user session.
	 * 
	 * @param appId
	 *            is the application id
	 * @param attributes
	 *            contains the Session related information
	 */

	public void startSession(String appId, Map<String, String> attributes) {
		// A blank or whitespace-only appId is rejected before any tracking starts.
		if (appId == null || appId.trim().equals(""))
			throw new IllegalArgumentException("appid cannot be null or empty");
		// The ad tracker is initialised with the stored application context, so getInstance must
		// have run first.
		IMAdTracker.getInstance().init(appContext, appId);
		IMAdTracker.getInstance().reportAppDownloadGoal();
		IMAppFunctions event = new IMAppFunctions(FunctionName.SS);
		event.setAm(attributes);
		event.setAppid(appId);
		// Every event method follows the same order: add the event to the queue, then ask the
		// queue to process it.
		eventsQueue.addElement(event);
		eventsQueue.processFunctions();
	}

	/**
	 * Call this at the end of your user session.
	 * 
	 * @param attributes
	 *            contains the Session related information
	 */
	public void endSession(Map<String, String> attributes) {
		// No argument checks here; a null attributes map is passed straight to the event.
		IMAppFunctions event = new IMAppFunctions(FunctionName.ES);
		event.setAm(attributes);
		eventsQueue.addElement(event);
		eventsQueue.processFunctions();
	}

	/**
	 * Call this when the user begins a level of your game. Pass in the level
	 * identifier parameter (levelId) and user attributes.
	 * 
	 * @param levelId
	 *            is the level id
	 * @param levelName
	 *            is the level name; an empty name is sent as null
	 * @param attributes
	 *            contains the Session related information
	 */
	public void beginSection(int levelId, String levelName,
			Map<String, String> attributes) {
		IMAppFunctions event = new IMAppFunctions(FunctionName.LB);
		event.setAm(attributes);
		event.setLevelid(levelId);
		// A null or blank name is stored as null.
		if (levelName == null || levelName.trim().equals("")) {
			event.setLevelName(null);
		} else {
			event.setLevelName(levelName);
		}
		eventsQueue.addElement(event);
		eventsQueue.processFunctions();
	}

	/**
	 * Call this when the user ends a level of your game. Pass in the level
	 * identifier parameters (levelName, levelId) and user attributes.
	 * 
	 * @param levelId
	 *            is the level id
	 * @param levelName
	 *            is the level name; an empty name is sent as null
	 * @param attributes
	 *            contains the Session related information
	 */
	public void endSection(int levelId, String levelName,
			Map<String, String> attributes) {
		IMAppFunctions event = new IMAppFunctions(FunctionName.LE);
		event.setAm(attributes);
		event.setLevelid(levelId);
		// A null or blank name is stored as null, as in beginSection.
		if (levelName == null || levelName.trim().equals("")) {
			event.setLevelName(null);
		} else {
			event.setLevelName(levelName);
		}
		// Level status is always sent as null; the IMSectionStatus values are never set here.
		event.setLevelStatus(null);
		eventsQueue.addElement(event);
		eventsQueue.processFunctions();
	}

	/**
	 * Call this when the user gains an item in your game. Pass in the item
	 * name (itemName), item count (itemCount), amount of currency
	 * (currencyAmount, currencyType), level id (levelId) for the current item
	 * and user attributes.
	 * 
	 * @param itemName
	 *            is item name
	 * @param itemType
	 *            can be one of IMItemType.CONSUMABLE, IMItemType.DURABLE,
	 *            IMItemType.PERSONALIZATION.
	 * @param itemCount
	 *            is of how many items acquired
	 * @param currencyAmount
	 *            is purchased item amount
	 * @param currencyType
	 *            is the type of currency purchased
	 * @param levelId
	 *            is the current level id
	 * @param attributes
	 *            contains the Session related information
	 */
	public void acquireItem(String itemName, IMItemType itemType, int itemCount,
			double currencyAmount, String currencyType, int levelId,
			Map<String, String> attributes) {
		// itemName and itemType are required; a whitespace-only name counts as empty.
		if (itemName == null || itemType == null || itemName.trim().equals(""))
			throw new IllegalArgumentException("arguments cannot be null or empty");
		// Zero is allowed for both count and amount; only negatives are rejected.
		if (itemCount < 0 || currencyAmount < 0)
			throw new IllegalArgumentException("arguments cannot be negative");
		IMAppFunctions event = new IMAppFunctions(FunctionName.AI);
		event.setAm(attributes);
		event.setItemName(itemName);
		event.setItemType(itemType);
		event.setItemCount(itemCount);
		event.setCurrencyAmount(currencyAmount);
		// A null or blank currencyType is stored as null.
		if (currencyType == null || currencyType.trim().equals("")) {
			event.setCurrencyType(null);
		} else {
			event.setCurrencyType(currencyType);
		}
		event.setLevelid(levelId);
		eventsQueue.addElement(event);
		eventsQueue.processFunctions();
	}

	/**
	 * Call this when the user consumes an item in your game. Pass in
	 * the item name (itemName), item count (itemCount),
	 * level id (levelId) for the current item and user attributes
	 * 
	 * @param itemName
	 *            is item name
	 * @param itemType
	 *            can be one of IMItemType.CONSUMABLE, IMItemType.DURABLE,
	 *            IMItemType.PERSONALIZATION.
	 * @param itemCount
	 *            is of how many items consumes
	 * @param levelId
	 *            is the current level id
	 * @param attributes
	 *            contains the Session related information
	 */
	public void consumeItem(String itemName, IMItemType itemType, int itemCount,
			int levelId, Map<String, String> attributes) {
		if (itemName == null || itemType == null || itemName.trim().equals(""))
			throw new IllegalArgumentException("arguments cannot be null or empty");
		// A count of zero is accepted.
		if (itemCount < 0)
			throw new IllegalArgumentException("arguments cannot be negative");
		IMAppFunctions event = new IMAppFunctions(FunctionName.CI);
		event.setAm(attributes);
		event.setItemName(itemName);
		event.setItemType(itemType);
		event.setItemCount(itemCount);
		event.setLevelid(levelId);
		eventsQueue.addElement(event);
		eventsQueue.processFunctions();
	}

	/**
	 * Call this when the user consumed and acquired an item in your game. Pass in
	 * the consume product name parameter (consumeName), consume product type
	 * (consumeType), consumeCount, acquire product name(acquireName), acquire
	 * product type(acquireType), acquireCount, levelId for acquired product, user
	 * attributes.
	 * 
	 * @param consumeName
	 *            is the consumed item name
	 * @param consumeType
	 *            is the type for the consumed item,can be one of
	 *            IMItemType.CONSUMABLE, IMItemType.DURABLE,
	 *            IMItemType.PERSONALIZATION.
	 * @param consumeCount
	 *            is count of items consumed
	 * @param acquireName
	 *            is the acquired Item name
	 * @param acquireType
	 *            is the type for the acquired item, can be one of
	 *            IMItemType.CONSUMABLE, IMItemType.DURABLE,
	 *            IMItemType.PERSONALIZATION.
	 * @param acquireCount
	 *            is count of items acquired
	 * @param levelId
	 *            is the current level id
	 * @param attributes
	 *            contains the Session related information
	 */
	public void exchangeItem(String consumeName, IMItemType consumeType,
			int consumeCount, String acquireName, IMItemType acquireType,
			int acquireCount, int levelId, Map<String, String> attributes) {
		// Both names and both types are required, and whitespace-only names are rejected.
		if (consumeName == null || consumeType == null || acquireType == null
				|| acquireName == null || consumeName.trim().equals("")
				|| acquireName.trim().equals(""))
			throw new IllegalArgumentException("arguments cannot be null or empty");
		// Either count may be zero; only negatives are rejected.
		if (consumeCount < 0 || acquireCount < 0)
			throw new IllegalArgumentException("arguments cannot be negative");
		IMAppFunctions event = new IMAppFunctions(FunctionName.EI);
		event.setAm(attributes);
		event.setConsumeName(consumeName);
		event.setConsumeType(consumeType);
		event.setConsumeCount(consumeCount);
		event.setAcquireName(acquireName);
		event.setAcquireType(acquireType);
		event.setAcquireCount(acquireCount);
		event.setLevelid(levelId);
		eventsQueue.addElement(event);
		eventsQueue.processFunctions();
	}

	/**
	 * Tracks a custom event.
	 * 
	 * @param eventName
	 *            is the event name need to be custom defined
	 * @param attributes
	 *            contains the Session related information
	 */
	public void trackCustomEvent(String eventName, Map<String, String> attributes) {
		// The event name is the only required field; attributes may be null.
		if (eventName == null || eventName.trim().equals(""))
			throw new IllegalArgumentException("arguments cannot be null or empty");
		IMAppFunctions event = new IMAppFunctions(FunctionName.CE);
		event.setAm(attributes);
		event.setEventName(eventName);
		eventsQueue.addElement(event);
		eventsQueue.processFunctions();
	}

}
