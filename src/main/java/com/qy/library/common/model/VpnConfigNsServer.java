/*
 * Holds the VPN name-service settings: an HTTP server IP and port, string-keyed maps of server
 * IPs, port lists and TCP data-transfer IPs, and a list of virtual IPs. Each setter stores the
 * given reference and each getter returns it as is, so callers share the same map and list
 * objects. Nothing is validated; until set, the port is 0 and every other field is null.
 */
package com.qy.library.common.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * 说明：VPN域名服务信息
 * 
 */
public class VpnConfigNsServer {

	private String     http_server_ip;
	private int        http_server_port;
	private Map<String, String>            server_ip;
	/**
	 * Each key maps to a list, so one key can carry several ports, unlike the single-IP maps
	 * beside it.
	 */
	private Map<String, ArrayList<Integer>> server_port;
	private Map<String, String>            tcp_server_ip;
	private ArrayList<String>               virtual_ip;
	
	/**
	 * 返回HTTP服务IP
	 * @return    http服务IP
	 */
	public String getHttp_server_ip() {
		return http_server_ip;
	}
	
	/**
	 * 返回HTTP服务端口
	 * @return    http服务端口
	 */
	public int getHttp_server_port() {
		return http_server_port;
	}
	
	/**
	 * 返回VPN服务IP
	 * @return    vpn服务IP
	 */
	public Map<String, String> getServer_ip() {
		return server_ip;
	}
	
	/**
	 * 返回VPN服务端口
	 * @return    vpn服务端口
	 */
	public Map<String, ArrayList<Integer>> getServer_port() {
		return server_port;
	}
	
	/**
	 * 返回VPN数据传输服务IP
	 * @return    vpn数据传输服务IP
	 */
	public Map<String, String> getTcp_server_ip() {
		return tcp_server_ip;
	}
	
	/**
	 * 返回VPN虚拟IP
	 * @return    vpn虚拟IP
	 */
	public ArrayList<String> getVirtual_ip() {
		return virtual_ip;
	}
	 
	
	/**
	 * Stores the value as given, with no null or range check.
	 */
	public void setHttp_server_ip(String http_server_ip) {
		this.http_server_ip = http_server_ip;
	}
	
	public void setHttp_server_port(int http_server_port) {
		this.http_server_port = http_server_port;
	}
	
	public void setServer_ip(Map<String, String> server_ip) {
		this.server_ip = server_ip;
	}
	
	public void setServer_port(Map<String, ArrayList<Integer>> server_port) {
		this.server_port = server_port;
	}
	
	public void setTcp_server_ip(Map<String, String> tcp_server_ip) {
		this.tcp_server_ip = tcp_server_ip;
	}
	
	public void setVirtual_ip(ArrayList<String> virtual_ip) {
		this.virtual_ip = virtual_ip;
	}
}
