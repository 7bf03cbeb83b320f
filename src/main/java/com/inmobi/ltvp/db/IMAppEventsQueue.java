/*
 * Queues recorded analytics calls and, on a background thread, turns each one into an event record
 * stamped with the current session and writes it through the database manager. Callers append
 * IMAppFunctions entries to the singleton vector and then call processFunctions. The worker
 * removes entries from the front in order, and dispatchFunction routes each one by its function
 * name to a builder method. Every builder except startSession needs a stored session id, so a
 * start-session entry has to be handled before the others; until then those entries are dropped
 * with a logged warning. The processing flag is shared by processFunctions and the overridden
 * isEmpty, which clears it once the queue drains.
 */
package com.inmobi.ltvp.db;

import android.content.Context;
import android.util.Log;

import com.inmobi.ltvp.events.IMLTVPEvents;
import com.inmobi.ltvp.util.IMAppUtils;
import com.inmobi.ltvp.util.SessionInfo;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class IMAppEventsQueue extends Vector<IMAppFunctions> {

    private static final long serialVersionUID = -1291938489149189478L;

    /**
     * Created lazily by getInstance; that method is synchronized on the class so concurrent first
     * calls still get a single instance.
     */
    private static IMAppEventsQueue instance = null;

    /**
     * True while a worker thread is draining the queue; processFunctions sets it and isEmpty
     * clears it when it finds no entries.
     */
    private AtomicBoolean processing = new AtomicBoolean(false);

    /**
     * Private so that getInstance is the only way to obtain the queue.
     */
    private IMAppEventsQueue() {
        super();
    }

    public static synchronized IMAppEventsQueue getInstance() {
        if (instance == null) {
            instance = new IMAppEventsQueue();
        }

        return instance;
    }

    private void insertEvent(IMAppEvents object) {
        IMAppDatabaseManager.getInstance().insertEvents(object);
    }

    /**
     * Starts a worker only when the flag is clear. If a worker is already running, the call
     * returns at once, and that worker still handles entries appended meanwhile because it checks
     * isEmpty again before every removal.
     */
    public synchronized void processFunctions() {

        if (!processing.get()) {

            processing.set(true);
            new Thread() {

                @Override
                public void run() {
                    // remove(0) takes the oldest entry, so entries are dispatched in the order
                    // they were appended; the loop stops only when isEmpty reports no entries,
                    // which also resets the flag.
                    while (!isEmpty()) {
                        dispatchFunction(remove(0));
                    }
                }
            }.start();
        }
    }

    /**
     * Overridden so that the worker's emptiness check also marks processing as finished; any
     * caller that finds the vector empty clears the flag, not just the worker.
     */
    @Override
    public synchronized boolean isEmpty() {
        boolean empty = super.isEmpty();
        if (empty) {
            // queue drained: allow the next processFunctions call to start a worker
            processing.set(false);
        }
        return empty;
    }

    /**
     * Tests the function name against each constant in turn; an entry whose name matches no
     * branch, including a null name, is discarded without recording anything. Every branch takes
     * the context from IMAppUtils.getContext and passes the entry's attribute map.
     */
    private void dispatchFunction(IMAppFunctions function) {

        if (function.getFname() == IMAppFunctions.FunctionName.SS) {
            startSession(IMAppUtils.getContext(), function.getAppid(),
                    function.getAm());
        }

        else if (function.getFname() == IMAppFunctions.FunctionName.ES) {
            endSession(IMAppUtils.getContext(), function.getAm());
        }

        else if (function.getFname() == IMAppFunctions.FunctionName.LB) {
            levelBegin(IMAppUtils.getContext(), function.getLevelid(),
                    function.getLevelName(), function.getAm());
        }

        else if (function.getFname() == IMAppFunctions.FunctionName.LE) {
            levelEnd(IMAppUtils.getContext(), function.getLevelid(),
                    function.getLevelName(), null, function.getAm());
        }

        else if (function.getFname() == IMAppFunctions.FunctionName.AI) {
            acquireItem(IMAppUtils.getContext(), function.getItemName(),
                    function.getItemType(), function.getItemCount(),
                    function.getCurrencyAmount(), function.getCurrencyType(),
                    function.getLevelid(), function.getAm());

        }

        else if (function.getFname() == IMAppFunctions.FunctionName.CI) {
            consumeItem(IMAppUtils.getContext(), function.getItemName(),
                    function.getItemType(), function.getItemCount(),
                    function.getLevelid(), function.getAm());
        }
        else if (function.getFname() == IMAppFunctions.FunctionName.EI) {
            exchangeItem(IMAppUtils.getContext(), function.getConsumeName(),
                    function.getConsumeType(), function.getConsumeCount(),
                    function.getAcquireName(), function.getAcquireType(),
                    function.getAcquireCount(), function.getLevelid(),
                    function.getAm());
        }
        else if (function.getFname() == IMAppFunctions.FunctionName.CE) {
            trackCustomEvent(IMAppUtils.getContext(), function.getEventName(),
                    function.getAm());
        }

    }

	/**
	 * Opens a session only when none is stored: it saves the app id, stores a new session id and
	 * records a start event whose event and session timestamps both come from the stored session
	 * time. A second start while a session is open is ignored without a warning.
	 */
	private void startSession(Context context, String appId,
            Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) == null) {
            SessionInfo.storeAppId(context, appId);
            SessionInfo.storeSessionId(context);
            IMAppEvents obj = new IMAppEvents(IMAppEvents.TYPE_START_SESSION);
            if (amap != null) {
                obj.setEventAttributeMap(IMAppUtils.convertToJSON(amap));
            }

            obj.setEventSessionId(SessionInfo.getSessionId(context));
            obj.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
            obj.setEventTimeStamp(SessionInfo.getSessionTime(context));
            insertEvent(obj);
        }
    }

	/**
	 * Copies the session id and session time onto the event before removeSessionId runs, since
	 * they would be gone afterwards. The event time is the current time in whole seconds, so
	 * 12,345 ms becomes "12". With no open session nothing is recorded or logged.
	 */
	private void endSession(Context context, Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents(IMAppEvents.TYPE_END_SESSION);

            obj.setEventSessionId(SessionInfo.getSessionId(context));
            obj.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
            obj.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
            SessionInfo.removeSessionId(context);
            if (amap != null) {
                obj.setEventAttributeMap(IMAppUtils.convertToJSON(amap));
            }

            insertEvent(obj);
        }
    }

	/**
	 * The int level id is stored as its decimal string, so 7 becomes "7"; without an open session
	 * only a warning is logged.
	 */
	private void levelBegin(Context context, int levelId, String levelName,
            Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents(IMAppEvents.TYPE_LEVEL_BEGIN);

            obj.setEventLevelId(Integer.toString(levelId));
            obj.setEventLevelName(levelName);
            if (amap != null) {
                obj.setEventAttributeMap(IMAppUtils.convertToJSON(amap));
            }

            obj.setEventSessionId(SessionInfo.getSessionId(context));
            obj.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
            obj.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));

            insertEvent(obj);
        } else {
            logError("Please call startSession before calling levelBegin");
        }

    }

	/**
	 * Uses the same session check and stamping as levelBegin and also writes the fixed level
	 * status "1".
	 */
	private void levelEnd(Context context, int levelId, String levelName,
            IMLTVPEvents.IMSectionStatus status, Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents(IMAppEvents.TYPE_LEVEL_END);

            obj.setEventLevelId(Integer.toString(levelId));
            obj.setEventLevelName(levelName);
            if (amap != null) {
                obj.setEventAttributeMap(IMAppUtils.convertToJSON(amap));
            }
            obj.setEventLevelStatus("1");

            obj.setEventSessionId(SessionInfo.getSessionId(context));
            obj.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
            obj.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));

            insertEvent(obj);
        } else {
            logError("Please call startSession before calling levelEnd");
        }
    }

	/**
	 * The item type is mapped by IMAppUtils.convertItemType, and the currency amount goes through
	 * Double.toString, so 0.99 is stored as "0.99" and 5 as "5.0".
	 */
	private void acquireItem(Context context, String itemName, IMLTVPEvents.IMItemType itemType,
            int quantity, double currencyAmount, String currencyType, int levelId,
            Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents(IMAppEvents.TYPE_ACQUIRE_ITEM);

            obj.setEventItemName(itemName);
            obj.setEventItemType(IMAppUtils.convertItemType(itemType));
            obj.setEventItemAmount(Integer.toString(quantity));
            obj.setEventDollarAmount(Double.toString(currencyAmount));
            obj.setEventCurrencyType(currencyType);
            obj.setEventLevelId(Integer.toString(levelId));
            if (amap != null) {
                obj.setEventAttributeMap(IMAppUtils.convertToJSON(amap));
            }

            obj.setEventSessionId(SessionInfo.getSessionId(context));
            obj.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
            obj.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));

            insertEvent(obj);
        } else {
            logError("Please call startSession before calling acquireItem");
        }
    }

	/**
	 * Records the item name, converted type and count as strings, together with the level id, in
	 * the open session.
	 */
	private void consumeItem(Context context, String itemName, IMLTVPEvents.IMItemType itemType,
            int quantity, int levelId, Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents(IMAppEvents.TYPE_CONSUME_ITEM);

            obj.setEventLevelId(Integer.toString(levelId));
            obj.setEventItemName(itemName);
            obj.setEventItemType(IMAppUtils.convertItemType(itemType));
            obj.setEventItemAmount(Integer.toString(quantity));
            if (amap != null) {
                obj.setEventAttributeMap(IMAppUtils.convertToJSON(amap));
            }

            obj.setEventSessionId(SessionInfo.getSessionId(context));
            obj.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
            obj.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));

            insertEvent(obj);
        } else {
            logError("Please call startSession before calling consumeItem");
        }
    }

	/**
	 * A single event carries both sides of the trade: the consumed item's name, type and count and
	 * the acquired item's, with each type converted by convertItemType.
	 */
	private void exchangeItem(Context context, String consumeName, IMLTVPEvents.IMItemType consumeType,
            int consumeQuantity, String acquireName, IMLTVPEvents.IMItemType acquireType,
            int acquireQuantity, int levelId, Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents(IMAppEvents.TYPE_EXCHANGE_ITEM);

            obj.setEventConsumeName(consumeName);
            obj.setEventConsumeType(IMAppUtils.convertItemType(consumeType));
            obj.setEventConsumeAmount(Integer.toString(consumeQuantity));
            obj.setEventAcquireName(acquireName);
            obj.setEventAcquireType(IMAppUtils.convertItemType(acquireType));
            obj.setEventAcquireAmount(Integer.toString(acquireQuantity));
            obj.setEventLevelId(Integer.toString(levelId));
            if (amap != null) {
                obj.setEventAttributeMap(IMAppUtils.convertToJSON(amap));
            }

            obj.setEventSessionId(SessionInfo.getSessionId(context));
            obj.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
            obj.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));

            insertEvent(obj);
        } else {
            logError("Please call startSession before calling exchangeItem");
        }
    }

	/**
	 * Records only the custom name and any attributes beyond the common session and time fields.
	 */
	private void trackCustomEvent(Context context, String customEventName,
            Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents(IMAppEvents.TYPE_CUSTOM_EVENT);

            obj.setEventCustomName(customEventName);
            if (amap != null) {
                obj.setEventAttributeMap(IMAppUtils.convertToJSON(amap));
            }

            obj.setEventSessionId(SessionInfo.getSessionId(context));
            obj.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
            obj.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));

            insertEvent(obj);
        } else {
            logError("Please call startSession before calling trackCustomEvent");
        }
    }

    /**
     * Builds an IllegalStateException and catches it immediately, so the warning is logged with a
     * stack trace that points here while nothing is thrown to the caller and the worker loop keeps
     * draining.
     */
    private void logError(String errorMessage) {
        try {
            throw new IllegalStateException(errorMessage);
        } catch (Exception e) {
            Log.w("InMobiLTVPSDK_1.1.0", e);
        }
    }
}
