/*
 * Turns stored event rows into one JSON array string for upload, grouping consecutive rows that
 * share a session id. getPayloadList walks the rows, and for each run it calls buildEventsPayload
 * for the "events" array, buildSessionJson for the "session" block and wrapPayload to merge them
 * into one object. joinPayloads then builds the outer array. The JSON is assembled by string
 * concatenation, so field order and comma placement follow the append order in each builder. The
 * returned payload also carries the table id of every row, in input order.
 */
package com.inmobi.ltvp.net;

import android.content.Context;
import android.os.Build;

import com.inmobi.commons.internal.IMLog;
import com.inmobi.commons.internal.InternalSDKUtil;
import com.inmobi.ltvp.db.IMAppEvents;
import com.inmobi.ltvp.util.IMAppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayloadBuilder {
	
	/**
	 * Only adjacent rows are merged, so the caller's ordering decides the objects: session ids A,
	 * A, B, A give three objects, the first holding two events. With an empty list no object is
	 * built, the complete payload is null and the id list is empty.
	 */
	public IMPayload getPayloadList(List<IMAppEvents> rows, Context context) {
		IMLog.debug(IMAppUtils.APPENGAGE_LOGGING_TAG, "PayloadBuilder->getPayloadList:");
		ArrayList<Long> tableIds;
		
		String sessionId, sessionTimeStamp, previousSessionId;
		int size = rows.size();
		IMAppEvents row = null;
		int i = 0;
		List<IMPayload> payloads = new ArrayList<IMPayload>();
		List<IMAppEvents> rowSegment = new ArrayList<IMAppEvents>();
		tableIds = new ArrayList<Long>();
		if(size>0) {
			row = rows.get(0);
			sessionId = row.getEventSessionId();
			// Each pass of the outer loop emits one session object. The inner do-while runs at
			// least once, so every pass consumes at least one row.
			while( i < size ) {
				do {
					rowSegment.add(row);
					tableIds.add(row.getEventTableId());
					// This is overwritten for each row, so the session block gets the timestamp of
					// the last row in the run.
					sessionTimeStamp = row.getEventSessionTimeStamp();
					previousSessionId = sessionId;
					// Blanking the id before the lookahead makes the loop condition fail after the
					// last row, for a non-empty previous id, because no next row replaces it.
					sessionId = ""; //doing this to elimiante null pointer here. no reference can be created on this var
					i++;
					if(i < size) {
						// When the ids differ, row already holds the first row of the next run, so
						// the next outer pass starts from it.
						row = rows.get(i); //this row is the next row. i is incremented above
						sessionId = row.getEventSessionId();
					}
				} while (sessionId.equals(previousSessionId));
				
				// if we're here, we have all the rows related to the previous session
				IMPayload eventsPayload = buildEventsPayload(rowSegment);
				String sessionPayload = buildSessionJson (previousSessionId, sessionTimeStamp, context);
				IMPayload sessionEvents = wrapPayload(sessionPayload, eventsPayload);
				payloads.add(sessionEvents);
				// The segment list is reused across runs, and without clearing, each later events
				// array would repeat earlier rows. Earlier objects are unaffected because their
				// events are already strings.
				rowSegment.clear();
			}
		}
		
		
		String completePayload = joinPayloads(payloads);
		// This passes null where buildEventsPayload passes its events string; the result carries
		// only the joined text and the full id list.
		IMPayload payload = new IMPayload(null, tableIds);
		payload.setCompletePayload(completePayload);
		return payload;
 	}

	/**
	 * Builds "[" followed by the complete payloads separated by commas, then "]". It returns null
	 * instead of "[]" when the list is empty, because i stays 0.
	 */
	private String joinPayloads(List<IMPayload> payloads) {
		StringBuilder sb = new StringBuilder ();
		sb.append("[");
		int max= payloads.size();
		int i;
		for(i=0; i<max;i++) {
			if(i>0) {
				sb.append(",");
			}

			sb.append(payloads.get(i).getCompletePayload());
		}
		sb.append("]");
		if(i>0) {
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Mutates and returns the events payload, so its per-run table ids stay with it. The result is
	 * {"session":{...},"events":[...]}.
	 */
	private IMPayload wrapPayload(String sessionPayload, IMPayload eventsPayload) {
		String complete = "{"+sessionPayload + ","+eventsPayload.getOnlyEvent()+"}";
		eventsPayload.setCompletePayload(complete);
		return eventsPayload;
	}
	
	/**
	 * Every field after "uid" begins with a comma. String values go between quotes without
	 * escaping. "p", "ss", "sts" and "sv" are always written; the other fields are skipped when
	 * their lookup returns null. Each lookup is called twice, once to check it and once for the
	 * value.
	 */
	private String buildSessionJson(String sessionId, String sessionTimeStamp,
			Context context) {
		StringBuilder sb = new StringBuilder ();
		sb.append("\"session\":{");
		
		if (IMAppUtils.getUDID(context) != null) {
			sb.append("\"uid\":");
			sb.append("\"");
			sb.append(IMAppUtils.getUDID(context));
			sb.append("\"");
		}
		if(context.getPackageName()!=null) {
			sb.append(",");
			sb.append("\"a\":");
			sb.append("\""); 
			sb.append(context.getPackageName());
			sb.append("\"");  
		}

		if(IMAppUtils.getApplicationName(context) != null) {
			sb.append(",");
			sb.append("\"an\":");
			sb.append("\""); 
			sb.append(IMAppUtils.getApplicationName(context));
			sb.append("\"");  
		}

		if(IMAppUtils.getAppVersion(context) != null) {
			sb.append(",");
			sb.append("\"av\":");
			sb.append("\""); 
			sb.append(IMAppUtils.getAppVersion(context));
			sb.append("\"");  
		}

		sb.append(",");
		sb.append("\"p\":");
		sb.append("\""); 
		sb.append("android");
		sb.append("\"");  
		
		if(Build.VERSION.RELEASE != null) {
			sb.append(",");
			sb.append("\"pv\":");
			sb.append("\""); 
			sb.append(Build.VERSION.RELEASE);
			sb.append("\"");
		}



		if(InternalSDKUtil.getConnectivityType(context)!=null) {
			sb.append(",");
			sb.append("\"ca\":");
			sb.append("\""); 
			sb.append(InternalSDKUtil.getConnectivityType(context));
			sb.append("\"");
		}
			
		if(Build.MANUFACTURER != null) {
			sb.append(",");
			sb.append("\"ma\":");
			sb.append("\""); 
			sb.append(Build.MANUFACTURER);
			sb.append("\"");
		}
	
		if(Build.MODEL != null) {
			sb.append(",");
			sb.append("\"mo\":");
			sb.append("\""); 
			sb.append(Build.MODEL);
			sb.append("\"");
		}
		
		sb.append(",");
		sb.append("\"ss\":");
		sb.append("\""); 
		sb.append(sessionId);
		sb.append("\"");  
		
		sb.append(",");
		sb.append("\"sts\":");
		// The timestamp is appended unquoted, so the stored text must already be a valid JSON
		// number.
		sb.append(sessionTimeStamp);
		
		sb.append(",");
		sb.append("\"sv\":");
		sb.append("\""); 
		sb.append("1.0.0");
		sb.append("\"");
		
		if(IMAppUtils.getCountryISO(context) != null) {
			sb.append(",");
			sb.append("\"co\":");
			sb.append("\""); 
			sb.append(IMAppUtils.getCountryISO(context));
			sb.append("\"");	
		}
		
		sb.append("}");
		
		return sb.toString();
	}

	/**
	 * Produces "events":[{...},{...}] with one object per row and collects the table ids in the
	 * same order. Within an object, "t" comes first with no comma and each later field prepends
	 * one. Values passed through JSONObject.quote are quoted and escaped; the rest are appended
	 * raw, so their stored text must already be valid JSON, such as the "am" attribute map as an
	 * object string.
	 */
	private IMPayload buildEventsPayload(List<IMAppEvents> results) {
		int max = results.size();
		// This counts the objects written so far, and a comma follows every object but the last:
		// for three rows, commas follow the first and second.
		int i = 1;
		StringBuilder sb = new StringBuilder ();
		ArrayList<Long> tableIds = new ArrayList<Long>();
		sb.append("\"events\":[");
		for(IMAppEvents row : results) {
			tableIds.add(row.getEventTableId());
			sb.append("{");
			if(row.getEventType() != null) {
				sb.append("\"t\":"); 
				sb.append("\"");  
				sb.append(row.getEventType());
				sb.append("\"");
			}				
			

			if(row.getEventTimeStamp() != null) {
				sb.append(",");
				sb.append("\"ts\":"); 
				sb.append(row.getEventTimeStamp());
			}

			if(row.getEventLevelId() != null) {
				sb.append(",");
				sb.append("\"ld\":"); 
				sb.append(row.getEventLevelId());
			}
			
			if(row.getEventAttributeMap() != null) {
				sb.append(",");
				sb.append("\"am\":"); 
				sb.append(row.getEventAttributeMap());
			}
			
			if(row.getEventLevelStatus() != null) {
				sb.append(",");
				sb.append("\"ls\":"); 
				sb.append(row.getEventLevelStatus());
			}
			
			if(row.getEventLevelName() != null) {
				sb.append(",");
				sb.append("\"ln\":"); 
				sb.append(JSONObject.quote(row.getEventLevelName()));
			}			
			
			if(row.getEventItemName() != null) {
				sb.append(",");
				sb.append("\"in\":"); 
				sb.append(JSONObject.quote(row.getEventItemName()));
			}
			
			if(row.getEventItemType() != null) {
				sb.append(",");
				sb.append("\"it\":"); 
				sb.append(row.getEventItemType());
			}
			
			if(row.getEventItemAmount() != null) {
				sb.append(",");
				sb.append("\"ic\":"); 
				sb.append(row.getEventItemAmount());
			}
			
			if(row.getEventDollarAmount() != null) {
				sb.append(",");
				sb.append("\"ca\":"); 
				sb.append(row.getEventDollarAmount());
			}
			
			if(row.getEventCurrencyType() != null) {
				sb.append(",");
				sb.append("\"ct\":"); 
				sb.append(JSONObject.quote(row.getEventCurrencyType()));
			}
			//ICN:assotiated item Consume name
			//ICT:assotiated item Consume type
			//ICC:assotiated item Consume count
			
			if(row.getEventConsumeName() != null) {
				sb.append(",");
				sb.append("\"icn\":"); 
				sb.append(JSONObject.quote(row.getEventConsumeName()));
			}			

			if(row.getEventConsumeType() != null) {
				sb.append(",");
				sb.append("\"ict\":"); 
				sb.append(row.getEventConsumeType());
			}

			if(row.getEventConsumeAmount() != null) {
				sb.append(",");
				sb.append("\"icc\":"); 
				sb.append(row.getEventConsumeAmount());
			}

			//IAN:assotiated item aquire name
			//IAT:assotiated item aquire type
			//IAC:assotiated item aquire count
			
			if(row.getEventAcquireName() != null) {
				sb.append(",");
				sb.append("\"ian\":"); 
				sb.append(JSONObject.quote(row.getEventAcquireName()));
			}

			if(row.getEventAcquireType() != null) {
				sb.append(",");
				sb.append("\"iat\":"); 
				sb.append(row.getEventAcquireType());
			}

			if(row.getEventAcquireAmount() != null) {
				sb.append(",");
				sb.append("\"iac\":"); 
				sb.append(row.getEventAcquireAmount());
			}
			
			

			if(row.getEventTimeTaken() != null) {
				sb.append(",");
				sb.append("\"tt\":"); 
				sb.append(row.getEventTimeTaken());
			}
			
			// Writes the literal 1 whenever an attempt count is stored, whatever its value.
			if(row.getEventAttemptCount() != null) {
				sb.append(",");
				sb.append("\"ac\":"); 
				sb.append("1");
			}
			

			if(row.getEventAttemptTime() != null) {
				sb.append(",");
				sb.append("\"at\":"); 
				sb.append(row.getEventAttemptTime());
			}
			
			if(row.getEventCustomName() != null) {
				sb.append(",");
				sb.append("\"en\":"); 
				sb.append(JSONObject.quote(row.getEventCustomName()));
			}							
			sb.append("}");
			
			
			
			
			

			if (i<max) {
				i++;
				sb.append(",");
			} 
		}
		
		sb.append("]");
		return new IMPayload(sb.toString(), tableIds);
	}

	
	
}
