/*
 * Plain mutable holder for registration input: phone, code, password and invite_me_code. It does
 * not extend BaseBean, and no field is checked here, so any value, including null, is stored as
 * given.
 */
package com.welvivex.client.model;

public class RegisterInfo {

	private String phone;
	private String code;
	private String password;
	private String invite_me_code;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getInvite_me_code() {
		return invite_me_code;
	}

	public void setInvite_me_code(String invite_me_code) {
		this.invite_me_code = invite_me_code;
	}
}
