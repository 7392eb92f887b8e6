package com.welrotia.eye.server;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class Request{
	private Socket requestSocket = null;
	private BufferedReader input = null;
	private DataOutputStream output = null;
	private Server server = null;
	
	public Request(Socket requestSocket, Server server) {
		this.requestSocket = requestSocket;
		this.server = server;
		try {
			intit();
		} catch (IOException e) {
			Log.w("Request", "error in init", e);
		}
	}
	
	private void intit() throws IOException{
		this.input = new BufferedReader(new InputStreamReader(requestSocket.getInputStream()));
		this.output = new DataOutputStream(requestSocket.getOutputStream());
	}
	
	protected BufferedReader getInput(){
		return this.input;
	}
	
	protected DataOutputStream getOutput(){
		return this.output;
	}

	@Override
	public String toString() {
		return "Request [input=" + input + ", output=" + output + "]";
	}

	public Server getServer() {
		return this.server;
	}
}
