package com.tallezo.client;

/**
 * Receives the events of one evaluation in the math engine. Each method returns whether it
 * handled the event; by default none is handled.
 */
public class KernelAdapter {
	/** A request of the engine about a workbook; answer it with {@link KernelEvent#setResponseAsDag}. */
	public boolean processWorkbook(KernelEvent event) {
		return false;
	}

	public boolean processError(KernelEvent event) {
		return false;
	}

	/** A change of the computation state, such as the end of evaluation on the stream "EVALEND". */
	public boolean processComputationStateChange(KernelEvent event) {
		return false;
	}
}
