package com.brarofen.standalone_api.models;

parcelable PayResult;
