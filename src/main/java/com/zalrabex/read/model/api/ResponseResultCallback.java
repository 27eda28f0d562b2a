/*
 * Maps Retrofit's two callbacks onto three outcomes. An error status and a transport failure both
 * arrive as an APIError, so a subclass handles them in one place. Only onSuccess has to be
 * written, and the other two do nothing unless overridden.
 */
package com.zalrabex.read.model.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that splits the answer: onSuccess for a 2xx with a body, onResponse204 for a
 * 2xx without one, onFail for an error status or a failed call.
 */
public abstract class ResponseResultCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            T body = response.body();
            // Any 2xx answer whose body is null lands here, not only a 204.
            if (body == null) {
                onResponse204(call);
            } else {
                onSuccess(call, body);
            }
        } else {
            onFail(call, APIError.fromResponse(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFail(call, APIError.fromThrowable(t));
    }

    protected abstract void onSuccess(Call<T> call, T data);

    protected void onResponse204(Call<T> call) {
    }

    protected void onFail(Call<T> call, APIError error) {
    }
}
