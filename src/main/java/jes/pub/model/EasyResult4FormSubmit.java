/*
 * Result returned for a form submission, serialized through its success and msg properties.
 */
package jes.pub.model;

/**
 * ExtJS 表单提交的返回结果，序列化为 {"success":true,"msg":"..."}。
 * 无参构造表示成功。
 */
public class EasyResult4FormSubmit {
	/**
	 * Defaults to true, so the no-argument constructor reports success.
	 */
	private boolean success = true;

	/**
	 * Stays null unless it is set through the two-argument constructor or setMsg.
	 */
	private String msg;

	public EasyResult4FormSubmit() {
	}

	public EasyResult4FormSubmit(boolean success) {
		this.success = success;
	}

	public EasyResult4FormSubmit(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
