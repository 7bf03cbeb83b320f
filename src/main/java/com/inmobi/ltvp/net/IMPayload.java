/*
 * Holds one batch of stored events. completePayload is the text NetworkManager posts; it is set
 * after construction and is null when nothing is to be sent. tableIdList holds the row ids deleted
 * afterwards.
 */
package com.inmobi.ltvp.net;

import java.util.ArrayList;

public class IMPayload {
	private String onlyEvent;
	private ArrayList<Long> tableIdList;
	private String completePayload;

	public IMPayload(String onlyEvent, ArrayList<Long> tableIdList) {
		this.onlyEvent = onlyEvent;
		this.tableIdList = tableIdList;
	}

	public String getOnlyEvent() {
		return onlyEvent;
	}

	public ArrayList<Long> getTableIdList() {
		return tableIdList;
	}

	public String getCompletePayload() {
		return completePayload;
	}

	public void setCompletePayload(String completePayload) {
		this.completePayload = completePayload;
	}

}
