/*
 * Holds the arguments of one queued analytics call, tagged with the operation it stands for, until
 * IMAppEventsQueue's dispatcher turns it into an event. The name is fixed at construction, and
 * every other field is set through setters. The dispatcher reads only the fields its branch needs,
 * so unset fields reach the event as Java defaults: null, 0 or 0.0.
 */
package com.inmobi.ltvp.db;

import com.inmobi.ltvp.events.IMLTVPEvents;

import java.util.Map;

public class IMAppFunctions {

    public enum FunctionName {
        SS, // Start Session
        ES, // End Session
        LB, // Level Begin
        LE, // Level End
        AI, // Acquire item
        CI, // Consume Item
        EI, // Exchange Item
        CE // Track Custom Event
    };

    /**
     * Selects the dispatcher branch; a null value matches none of them, so the entry is dropped.
     */
    private FunctionName functionName;
    /**
     * Read only for start-session entries, where SessionInfo stores it.
     */
    private String appId;

    /**
     * When this is non-null the queue converts it to JSON on the event, and when it is null no
     * attribute map is set. The setter keeps the caller's reference, so changes made to the map
     * before dispatch are included.
     */
    private Map<String, String> attributeMap;
    /**
     * Read for level, acquire, consume and exchange entries; if it is never set, the event gets
     * "0".
     */
    private int levelId;
    private String levelName;
    private IMLTVPEvents.IMSectionStatus levelStatus;
    private String itemName;
    private IMLTVPEvents.IMItemType itemType;
    private int itemCount;
    /**
     * Read, together with currencyType, only for acquire entries.
     */
    private double currencyAmount;
    private String currencyType;
    /**
     * The consume and acquire fields below hold the two sides of an exchange entry, while
     * itemName, itemType and itemCount serve acquire and consume entries.
     */
    private String consumeName;
    private IMLTVPEvents.IMItemType consumeType;
    private int consumeCount;
    private String acquireName;
    private IMLTVPEvents.IMItemType acquireType;
    private int acquireCount;
    /**
     * The custom event name, read only for custom-event entries.
     */
    private String eventName;

    /**
     * The only constructor; there is no setter for the function name, so it cannot change after
     * creation.
     */
    public IMAppFunctions(FunctionName function) {
        this.functionName = function;

    }

    public FunctionName getFname() {
        return functionName;
    }

    public String getAppid() {
        return appId;
    }

    public void setAppid(String appid) {
        this.appId = appid;
    }

    public Map<String, String> getAm() {
        return attributeMap;
    }

    public void setAm(Map<String, String> amap) {
        this.attributeMap = amap;
    }

    public int getLevelid() {
        return levelId;
    }

    public void setLevelid(int levelId) {
        this.levelId = levelId;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public IMLTVPEvents.IMSectionStatus getLevelStatus() {
        return levelStatus;
    }

    public void setLevelStatus(IMLTVPEvents.IMSectionStatus levelStatus) {
        this.levelStatus = levelStatus;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public IMLTVPEvents.IMItemType getItemType() {
        return itemType;
    }

    public void setItemType(IMLTVPEvents.IMItemType itemType) {
        this.itemType = itemType;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public double getCurrencyAmount() {
        return currencyAmount;
    }

    public void setCurrencyAmount(double currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getConsumeName() {
        return consumeName;
    }

    public void setConsumeName(String consumeName) {
        this.consumeName = consumeName;
    }

    public IMLTVPEvents.IMItemType getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(IMLTVPEvents.IMItemType consumeType) {
        this.consumeType = consumeType;
    }

    public int getConsumeCount() {
        return consumeCount;
    }

    public void setConsumeCount(int consumeCount) {
        this.consumeCount = consumeCount;
    }

    public String getAcquireName() {
        return acquireName;
    }

    public void setAcquireName(String acquireName) {
        this.acquireName = acquireName;
    }

    public IMLTVPEvents.IMItemType getAcquireType() {
        return acquireType;
    }

    public void setAcquireType(IMLTVPEvents.IMItemType acquireType) {
        this.acquireType = acquireType;
    }

    public int getAcquireCount() {
        return acquireCount;
    }

    public void setAcquireCount(int acquireCount) {
        this.acquireCount = acquireCount;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

}
