package com.brarofen.standalone_api;

import com.brarofen.standalone_api.IOnPayListener;

interface ISdkApi {
    void pay(String title, String description, long price, String attach, IOnPayListener listener);
}
