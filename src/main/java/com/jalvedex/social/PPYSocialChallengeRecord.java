/*
 * Describes one challenge: the definition id, receiver and message set in the constructor, plus a
 * payload set later as text or bytes. payloadType tells which setter ran last.
 */
package com.jalvedex.social;

/**
 * A challenge to another user; its payload is a text (type 0) or binary data (type 1).
 */
public final class PPYSocialChallengeRecord {
	private final int challengeDefinitionID;
	private final int receiverUserID;
	private final String message;
	private String payload;
	private byte[] payloadBinary;
	private int payloadType;

	public PPYSocialChallengeRecord(int challengeDefinitionID, int receiverUserID, String message) {
		this.challengeDefinitionID = challengeDefinitionID;
		this.receiverUserID = receiverUserID;
		this.message = message;
	}

	public void setPayload(String payload) {
		this.payload = payload;
		// Leaves any earlier binary payload in place, so readers must go by getPayloadType, not by
		// which field is non-null.
		this.payloadType = 0;
	}

	public void setPayloadBinary(byte[] payloadBinary) {
		this.payloadBinary = payloadBinary;
		// An earlier text payload also stays. Before either setter runs, the type is 0 and both
		// payloads are null.
		this.payloadType = 1;
	}

	public int getChallengeDefinitionID() {
		return challengeDefinitionID;
	}

	public int getReceiverUserID() {
		return receiverUserID;
	}

	public String getMessage() {
		return message;
	}

	public String getPayload() {
		return payload;
	}

	public byte[] getPayloadBinary() {
		return payloadBinary;
	}

	public int getPayloadType() {
		return payloadType;
	}
}
