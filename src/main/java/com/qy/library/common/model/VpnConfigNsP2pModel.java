package com.qy.library.common.model;

import java.util.List;

public class VpnConfigNsP2pModel {
	/**
	 * Both lists stay null until set; nothing keeps their lengths equal.
	 */
	private List<String>  stun_ip;
	private List<Integer> stun_port;

	public List<String> getStun_ip() {
		return stun_ip;
	}

	public List<Integer> getStun_port() {
		return stun_port;
	}

	public void setStun_ip(List<String> stun_ip) {
		this.stun_ip = stun_ip;
	}

	public void setStun_port(List<Integer> stun_port) {
		this.stun_port = stun_port;
	}
}
