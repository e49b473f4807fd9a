/*
 * Holds one traceroute hop as text: host name, address, elapsed milliseconds and loss percentage.
 * Traceroute sets these after construction and parses them as numbers when reporting.
 */
package com.eltabex.sdk.base.network.tool;

public class TracerouteContainer {
	private String Hostname;
	private String Ip;
	private String elapsedTime;

	/**
	 * Stays null when the hop's host lookup throws.
	 */
	private String Loss;

	public String getLoss() {
		return Loss;
	}

	public void setLoss(String loss) {
		Loss = loss;
	}
	public String getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(String elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public TracerouteContainer(String hostname, String ip, String elapsedTime) {
		super();
		this.Hostname = hostname;
		this.Ip = ip;
		this.elapsedTime = elapsedTime;
	}
	public String getHostname() {
		return Hostname;
	}
	public void setHostname(String hostname) {
		this.Hostname = hostname;
	}
	public String getIp() {
		return Ip;
	}
	public void setIp(String ip) {
		this.Ip = ip;
	}
}
