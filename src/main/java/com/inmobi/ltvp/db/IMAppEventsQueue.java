package com.inmobi.ltvp.db;

import android.content.Context;
import android.util.Log;

import com.inmobi.ltvp.events.IMLTVPEvents;
import com.inmobi.ltvp.util.IMAppUtils;
import com.inmobi.ltvp.util.SessionInfo;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton FIFO of pending SDK calls, drained on one background thread that turns each entry into
 * a stored IMAppEvents row. Being a Vector, each add or remove is synchronized on the queue
 * itself.
 */
public class IMAppEventsQueue extends Vector<IMAppFunctions> {

    private static final long serialVersionUID = -1291938489149189478L;

    private static IMAppEventsQueue mInMobiQueueInstance = null;

    private AtomicBoolean processing = new AtomicBoolean(false);

    private IMAppEventsQueue() {
        super();
    }

    /**
     * Lazily creates the single queue. Synchronized so two first callers cannot make two
     * instances.
     */
    public static synchronized IMAppEventsQueue getInstance() {
        if (mInMobiQueueInstance == null) {
            mInMobiQueueInstance = new IMAppEventsQueue();
        }

        return mInMobiQueueInstance;
    }

    private void insertEvent(IMAppEvents object) {
        IMAppDatabaseManager.getInstance().insertEvents(object);
    }

    /**
     * Starts a worker only when none is running. Entries added while a worker runs are picked up
     * by that worker's loop.
     */
    public synchronized void processFunctions() {

        // The check and set are not one atomic step, but this method is synchronized on the queue,
        // so two callers cannot both start a worker here.
        if (!processing.get()) {

            processing.set(true);
            new Thread() {

                @Override
                public void run() {
                    // Loop ends only when isEmpty() returns true, and that same call clears the
                    // processing flag, so a later processFunctions call can start a new worker
                    // only after this one sees an empty queue.
                    while (!isEmpty()) {
                        dispatchFunction(remove(0));
                    }
                }
            }.start();
        }
    }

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
     * Routes one entry by its function name to the matching recorder. A name with no branch here
     * is dropped without any event or log.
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
            // The status is always passed as null, and levelEnd always writes "1" whatever status
            // it gets.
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

	private void startSession(Context context, String inmobiid,
            Map<String, String> amap) {
        // A start while a session id already exists is ignored, so repeated starts keep the first
        // session id and app id.
        if (SessionInfo.getSessionId(context) == null) {
            SessionInfo.storeAppId(context, inmobiid);
            SessionInfo.storeSessionId(context);
            IMAppEvents obj = new IMAppEvents("ss");
            if (amap != null) {
                obj.setEventAttributeMap(IMAppUtils.convertToJSON(amap));
            }

            obj.setEventSessionId(SessionInfo.getSessionId(context));
            obj.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
            // The event time is the stored session time, so the "ss" row has the same value in
            // both timestamp fields.
            obj.setEventTimeStamp(SessionInfo.getSessionTime(context));
            insertEvent(obj);
        }
    }

	private void endSession(Context context, Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents("es");

            obj.setEventSessionId(SessionInfo.getSessionId(context));
            obj.setEventSessionTimeStamp(SessionInfo.getSessionTime(context));
            // Seconds since the epoch, e.g. 1700000000123 ms gives "1700000000".
            obj.setEventTimeStamp(Long.toString(System.currentTimeMillis() / 1000));
            // The id and session time are read into the event before the id is removed, so the
            // "es" row still carries the ending session. An end with no open session records
            // nothing.
            SessionInfo.removeSessionId(context);
            if (amap != null) {
                obj.setEventAttributeMap(IMAppUtils.convertToJSON(amap));
            }

            insertEvent(obj);
        }
    }

	private void levelBegin(Context context, int levelid, String levelName,
            Map<String, String> amap) {
        // Every event but "ss" needs an open session; otherwise only a warning is logged and the
        // event is dropped.
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents("lb");

            obj.setEventLevelId(Integer.toString(levelid));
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

	private void levelEnd(Context context, int levelid, String levelName,
            IMLTVPEvents.IMSectionStatus status, Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents("le");

            obj.setEventLevelId(Integer.toString(levelid));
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

	private void acquireItem(Context context, String item_name, IMLTVPEvents.IMItemType item_type,
            int quantity, double d_dollars, String em_currency_type, int level,
            Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents("ai");

            obj.setEventItemName(item_name);
            obj.setEventItemType(IMAppUtils.convertItemType(item_type));
            obj.setEventItemAmount(Integer.toString(quantity));
            // Double.toString gives forms such as "0.99" or "1.0E7" for large amounts, so readers
            // of this field must accept both.
            obj.setEventDollarAmount(Double.toString(d_dollars));
            obj.setEventCurrencyType(em_currency_type);
            obj.setEventLevelId(Integer.toString(level));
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

	private void consumeItem(Context context, String item_name, IMLTVPEvents.IMItemType item_type,
            int quantity, int level_id, Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents("ci");

            obj.setEventLevelId(Integer.toString(level_id));
            obj.setEventItemName(item_name);
            obj.setEventItemType(IMAppUtils.convertItemType(item_type));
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

	private void exchangeItem(Context context, String consume_name, IMLTVPEvents.IMItemType consume_type,
            int consume_quantity, String acquire_name, IMLTVPEvents.IMItemType acquire_type,
            int acquire_quantity, int level_id, Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents("ei");

            obj.setEventConsumeName(consume_name);
            obj.setEventConsumeType(IMAppUtils.convertItemType(consume_type));
            obj.setEventConsumeAmount(Integer.toString(consume_quantity));
            obj.setEventAcquireName(acquire_name);
            obj.setEventAcquireType(IMAppUtils.convertItemType(acquire_type));
            obj.setEventAcquireAmount(Integer.toString(acquire_quantity));
            obj.setEventLevelId(Integer.toString(level_id));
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

	private void trackCustomEvent(Context context, String customEventName,
            Map<String, String> amap) {
        if (SessionInfo.getSessionId(context) != null) {
            IMAppEvents obj;
            obj = new IMAppEvents("ce");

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

    private void logError(String errorMessage) {
        try {
            // Throwing and catching at once makes the warning carry a stack trace that shows where
            // the dropped call was handled, without ending the worker thread.
            throw new IllegalStateException(errorMessage);
        } catch (Exception e) {
            Log.w("InMobiLTVPSDK_1.1.0", e);
        }
    }
}
