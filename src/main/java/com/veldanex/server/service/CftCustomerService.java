package com.veldanex.server.service;

/**
 * 持卡人服务
 */
public class CftCustomerService extends BaseService {
}
