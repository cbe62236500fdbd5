package com.tallezo.client.dag;

/*
 * Handles the special case of a packed Record dag (e.g. Record[Packed](a=1,b=2))
 */
public class PackedRecordDagFactory extends RecordDagFactory {
	/**
	 * Packed records store two dags per entry instead of three.
	 */
	protected boolean isPackedRecord() {
		return true;
	}
}
