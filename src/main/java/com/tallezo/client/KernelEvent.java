package com.tallezo.client;

import com.tallezo.client.dag.Dag;

/**
 * An event from the math engine, sent on a named stream; a request of the engine carries the
 * answer that its listener sets.
 */
public class KernelEvent {
	private final String streamName;

	private Dag response = null;

	public KernelEvent(String streamName) {
		this.streamName = streamName;
	}

	public String getStreamName() {
		return streamName;
	}

	/** Sets the answer to the engine's request. */
	public void setResponseAsDag(Dag response) {
		this.response = response;
	}

	public Dag getResponseAsDag() {
		return response;
	}
}
