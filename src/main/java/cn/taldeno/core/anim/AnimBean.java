/*
 * Pairs two animation resource ids; BaseCommonActivity ignores the pair unless both ids are above
 * 0.
 */
package cn.taldeno.core.anim;

/**
 * 界面切换动画: 进入与退出的动画资源
 */
public class AnimBean {
	private int in;
	private int out;

	public AnimBean(int in, int out) {
		this.in = in;
		this.out = out;
	}

	public int getIn() {
		return in;
	}

	public int getOut() {
		return out;
	}
}
