/*
 * Holds the outcome of an action as a mutable value. The action type is fixed at construction,
 * while the JSON payload and the accept/reject flag stay null and false until their setters are
 * called.
 */
package com.inmobi.ltvp.actions;

import org.json.JSONObject;

public class IMLTVPActionResponse {
	private String actionType;
	private JSONObject json;
	private boolean acceptorReject;
	
	public IMLTVPActionResponse(String actionType){
		this.actionType = actionType;
	}
	
	public String getActionType(){
		return actionType;
	}
	
	public JSONObject getJson() {
		return json;
	}
	
	public void setJson(final JSONObject json) {
		this.json = json;
	}
	
	public boolean getAcceptorReject() {
		return acceptorReject;
	}

	public void setAcceptorReject(final boolean acceptorReject) {
		this.acceptorReject = acceptorReject;
	}
	
}
