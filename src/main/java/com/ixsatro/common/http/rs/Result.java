/*
 * Wraps a server reply as a code, a typed payload and a message, and turns them into success,
 * network-error and emptiness checks plus a user-facing text looked up from the app's string
 * resources by code.
 */
package com.ixsatro.common.http.rs;

import android.content.Context;

import com.ixsatro.rectools.R;

import java.util.List;

public class Result<T> {
	public static final int NETWORK_ERROR = 99999;

	private int result_code;
	private T result_data;
	private String result_mag;

	/**
	 * Null data counts as empty; a List, or a ResultList whose inner list is null or has no items,
	 * is empty when it holds nothing, and any other non-null payload is never empty.
	 */
	public final boolean isEmpty() {
		T data = getResult_data();
		if (data != null) {
			if (data instanceof List) {
				return ((List) data).size() == 0;
			} else if (data instanceof ResultList) {
				List list = ((ResultList) data).getResult();
				return list == null || list.size() == 0;
			} else {
				return false;
			}
		}
		return true;
	}

	public boolean isSuccess() {
		return result_code == 1;
	}

    public boolean isNetworkErr() {
        return result_code == NETWORK_ERROR;
    }
	public String getMsg(Context context){
		if(context == null){
			return null;
		}
        // Builds a resource name from the code, so code 3 looks up the string "code_3";
        // getIdentifier returns 0 when no such string exists, which selects the fallback text with
        // the raw code appended.
        int id = context.getResources().getIdentifier("code_" + result_code, "string", context.getPackageName());
		if(id > 0){
			return String.format(context.getResources().getString(id));
		} else {
			return context.getString(R.string.code_500)+result_code;
		}
	}
	public int getResult_code() {
		return result_code;
	}

	public void setResult_code(int result_code) {
		this.result_code = result_code;
	}

	public T getResult_data() {
		return result_data;
	}

	public void setResult_data(T result_data) {
		this.result_data = result_data;
	}

	public String getResult_mag() {
		return result_mag;
	}

	public void setResult_mag(String result_mag) {
		this.result_mag = result_mag;
	}

	@Override
	public String toString() {
		return "Result [result_code=" + result_code + ", result_data="
				+ result_data + ", result_mag=" + result_mag + "]";
	}

}
