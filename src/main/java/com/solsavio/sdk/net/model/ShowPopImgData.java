package com.solsavio.sdk.net.model;

public class ShowPopImgData {
}
