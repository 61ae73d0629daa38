package com.dorbero.retrofit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sorts each Retrofit answer by its HTTP status. A 204 reaches on204 and any other success
 * on200. A failure that carries one of the handled statuses reaches its own method; every other
 * failure (no answer, another status, a body that does not parse) reaches onFailure.
 */
public abstract class CallbackRetrofit<T> implements Callback<T> {

    public abstract void on200(T value, Response response);

    public abstract void on204(T value, Response response);

    public abstract void on401(RetrofitError error);

    public abstract void on404(RetrofitError error);

    public abstract void on408(RetrofitError error);

    public abstract void on409(RetrofitError error);

    public abstract void on500(RetrofitError error);

    public abstract void on501(RetrofitError error);

    public abstract void on502(RetrofitError error);

    public abstract void onFailure(RetrofitError error);

    @Override
    public void success(T value, Response response) {
        if (response.getStatus() == 204) {
            on204(value, response);
        } else {
            on200(value, response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Response response = error.getResponse();
        if (response == null) {
            onFailure(error);
            return;
        }
        switch (response.getStatus()) {
            case 401:
                on401(error);
                break;
            case 404:
                on404(error);
                break;
            case 408:
                on408(error);
                break;
            case 409:
                on409(error);
                break;
            case 500:
                on500(error);
                break;
            case 501:
                on501(error);
                break;
            case 502:
                on502(error);
                break;
            default:
                onFailure(error);
        }
    }

}
