package com.ixsatro.common.http.rs;

import java.util.List;

/**
 * A page of items as the server sends it in result_data.
 */
public class ResultList<T> {
    private List<T> result;

    public List<T> getResult() {
        return result;
    }
}
