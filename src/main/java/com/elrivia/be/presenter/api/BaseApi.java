package com.elrivia.be.presenter.api;

/**
 * 网络接口类的父类
 */
public class BaseApi {
}
