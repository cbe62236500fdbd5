package com.tallezo.worksheet.workbook.jni;

/*
 * Part of the replacement for the binding to the native workbook library (see WmiWorkbookClient):
 * receives the result of an asynchronous call.
 */
public interface WmiWorkbookCallback<T> {
	void onResult(T result);
}
