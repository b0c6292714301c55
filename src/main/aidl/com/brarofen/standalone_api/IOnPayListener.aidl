package com.brarofen.standalone_api;

import com.brarofen.standalone_api.models.PayResult;

interface IOnPayListener {
    void onSuccess(in PayResult result);
    void onFail(in PayResult result);
}
