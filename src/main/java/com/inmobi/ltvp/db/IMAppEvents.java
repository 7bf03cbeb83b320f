/*
 * Carries one analytics event as mutable fields, keyed by a type code that is fixed at
 * construction because eventType has no setter. The eight constants are short type codes, but the
 * constructor accepts any string, including null, and stores it unchecked. Which optional group of
 * fields gets filled depends on that code, but nothing here enforces it, so any unset field stays
 * null. Amounts, times and counts are all kept as strings, and eventTableId is the only long.
 */
package com.inmobi.ltvp.db;

public class IMAppEvents {
	/**
	 * Each code is two lowercase letters, and getEventType returns the stored value rather than
	 * the constant's name.
	 */
	public static final String TYPE_START_SESSION = "ss";
	public static final String TYPE_END_SESSION = "es";
	public static final String TYPE_ACQUIRE_ITEM = "ai";
	public static final String TYPE_CONSUME_ITEM = "ci";
	public static final String TYPE_EXCHANGE_ITEM = "ei";
	public static final String TYPE_LEVEL_BEGIN = "lb";
	public static final String TYPE_LEVEL_END = "le";
	public static final String TYPE_CUSTOM_EVENT = "ce";

	private String eventType;
	private String eventTimeStamp;
	private String eventSessionId;
	/**
	 * The attribute map is held as one string, not a Map, and this class does no encoding or
	 * parsing of it.
	 */
	private String eventAttributeMap;
	/**
	 * This field stays 0 until setEventTableId is called, since long fields default to zero,
	 * unlike the String fields, which default to null.
	 */
	private long eventTableId;
	
	//Specific to Session Start and Session End Events
	private String eventSessionTimeStamp;
	
	//Specific to Level Begin and Level End Events
	private String eventLevelId;
	private String eventLevelName;
	private String eventLevelStatus;
	/**
	 * Time taken, attempt count and attempt time are strings, so a value such as "12" is stored
	 * exactly as given and no range or number check is made.
	 */
	private String eventTimeTaken;
	private String eventAttemptCount;
	private String eventAttemptTime;
	
	//Specific to Item Events
	private String eventItemName;
	private String eventItemType;
	private String eventItemAmount;
	/**
	 * Dollar amount and currency type are separate strings, and nothing here ties one to the
	 * other.
	 */
	private String eventDollarAmount;
	private String eventCurrencyType;
	/**
	 * For an exchange, the consume and acquire triples describe both sides, while the plain item
	 * fields above are separate and stay null unless set.
	 */
	private String eventConsumeName; //Applicable to Exchange Item Events
	private String eventConsumeType; //Applicable to Exchange Item Events
	private String eventConsumeAmount; //Applicable to Exchange Item Events
	private String eventAcquireName; //Applicable to Exchange Item Events
	private String eventAcquireType; //Applicable to Exchange Item Events
	private String eventAcquireAmount; //Applicable to Exchange Item Events
	
	//Specific to Custom Events
	private String eventCustomName;
	
	/**
	 * Only the type is required; every other field starts null (or 0 for eventTableId) and is
	 * filled through setters.
	 */
	public IMAppEvents(String eventType) {
		this.eventType = eventType;
	}

	public String getEventSessionId() {
		return eventSessionId;
	}

	/**
	 * Nothing here generates or checks the session id, so an event whose session id is never set
	 * keeps null.
	 */
	public void setEventSessionId(String eventSessionId) {
		this.eventSessionId = eventSessionId;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventAttributeMap(String eventAttributeMap) {
		this.eventAttributeMap = eventAttributeMap;
	}

	public String getEventAttributeMap() {
		return eventAttributeMap;
	}	
	
	public String getEventTimeStamp() {
		return eventTimeStamp;
	}
	
	/**
	 * Timestamps are strings too, so their format and time zone are whatever the caller supplies.
	 */
	public void setEventTimeStamp(String eventTimeStamp) {
		this.eventTimeStamp = eventTimeStamp;
	}

	public String getEventLevelId() {
		return eventLevelId;
	}

	public void setEventLevelId(String eventLevelId) {
		this.eventLevelId = eventLevelId;
	}

	public String getEventLevelName() {
		return eventLevelName;
	}

	public void setEventLevelName(String eventLevelName) {
		this.eventLevelName = eventLevelName;
	}

	public String getEventLevelStatus() {
		return eventLevelStatus;
	}

	public void setEventLevelStatus(String eventLevelStatus) {
		this.eventLevelStatus = eventLevelStatus;
	}

	public String getEventTimeTaken() {
		return eventTimeTaken;
	}

	public void setEventTimeTaken(String eventTimeTaken) {
		this.eventTimeTaken = eventTimeTaken;
	}

	public String getEventAttemptCount() {
		return eventAttemptCount;
	}

	public void setEventAttemptCount(String eventAttemptCount) {
		this.eventAttemptCount = eventAttemptCount;
	}

	public String getEventAttemptTime() {
		return eventAttemptTime;
	}

	public void setEventAttemptTime(String eventAttemptTime) {
		this.eventAttemptTime = eventAttemptTime;
	}

	public String getEventItemName() {
		return eventItemName;
	}

	public void setEventItemName(String eventItemName) {
		this.eventItemName = eventItemName;
	}

	public String getEventItemType() {
		return eventItemType;
	}

	public void setEventItemType(String eventItemType) {
		this.eventItemType = eventItemType;
	}

	public String getEventItemAmount() {
		return eventItemAmount;
	}

	public void setEventItemAmount(String eventItemAmount) {
		this.eventItemAmount = eventItemAmount;
	}

	public String getEventDollarAmount() {
		return eventDollarAmount;
	}

	public void setEventDollarAmount(String eventDollarAmount) {
		this.eventDollarAmount = eventDollarAmount;
	}

	public String getEventCustomName() {
		return eventCustomName;
	}

	public void setEventCustomName(String eventCustomName) {
		this.eventCustomName = eventCustomName;
	}

	public long getEventTableId() {
		return eventTableId;
	}

	/**
	 * This is the only numeric setter, and it accepts negative or zero ids as given.
	 */
	public void setEventTableId(long eventTableId) {
		this.eventTableId = eventTableId;
	}

	public String getEventCurrencyType() {
		return eventCurrencyType;
	}

	public void setEventCurrencyType(String eventCurrencyType) {
		this.eventCurrencyType = eventCurrencyType;
	}
	
	public String getEventConsumeName() {
		return eventConsumeName;
	}

	public void setEventConsumeName(String eventConsumeName) {
		this.eventConsumeName = eventConsumeName;
	}

	public String getEventConsumeType() {
		return eventConsumeType;
	}

	public void setEventConsumeType(String eventConsumeType) {
		this.eventConsumeType = eventConsumeType;
	}

	public String getEventConsumeAmount() {
		return eventConsumeAmount;
	}

	public void setEventConsumeAmount(String eventConsumeAmount) {
		this.eventConsumeAmount = eventConsumeAmount;
	}

	public String getEventAcquireName() {
		return eventAcquireName;
	}

	public void setEventAcquireName(String eventAcquireName) {
		this.eventAcquireName = eventAcquireName;
	}

	public String getEventAcquireType() {
		return eventAcquireType;
	}

	public void setEventAcquireType(String eventAcquireType) {
		this.eventAcquireType = eventAcquireType;
	}

	public String getEventAcquireAmount() {
		return eventAcquireAmount;
	}

	public void setEventAcquireAmount(String eventAcquireAmount) {
		this.eventAcquireAmount = eventAcquireAmount;
	}
	
	public String getEventSessionTimeStamp() {
		return eventSessionTimeStamp;
	}

	/**
	 * The session timestamp is kept apart from eventTimeStamp, so a session event can carry both.
	 */
	public void setEventSessionTimeStamp(String eventSessionTimeStamp) {
		this.eventSessionTimeStamp = eventSessionTimeStamp;
	}
}
