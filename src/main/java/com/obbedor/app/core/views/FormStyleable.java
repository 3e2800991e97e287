/*
 * Holds the custom attribute names that the form views pass to StyleableUtil to read settings from
 * XML by name. Each constant is a plain string equal to its own name, with one exception where the
 * constant is hString, so a lookup matches the attribute exactly as written in the layout.
 */
package com.obbedor.app.core.views;

/**
 * 自定义视图属性，初始化配置Token
 */
public class FormStyleable {
	public static final String hint = "hint";
	public static final String label = "label";
	public static final String text = "text";
	public static final String showline = "showline";
	/**
	 * FormEditText reads this as a code string: 1 number, 2 phone, 3 email, 5 signed decimal, 6
	 * unsigned decimal.
	 */
	public static final String inputtype = "inputtype";
	public static final String enabled = "enabled";
	public static final String mustinput = "mustinput";
	/**
	 * FormEditText uses 200 when this attribute is absent.
	 */
	public static final String maxLength = "maxLength";//存放输入的最大长度
	public static final String isNumericKeypad = "isNumericKeypad";
	public static final String isIntegerKeypad = "isIntegerKeypad";
	public static final String isStringegerKeypad = "isStringegerKeypad";
	public static final String selectType = "selectType";//存放输入的类型
	public static final String content = "content";
	public static final String value = "value";
	public static final String type = "type";
	public static final String showType = "showType";
	public static final String isPassword = "isPassword";
	public static final String isForm = "isForm";
	public static final String isSeacher = "isSeacher";
	public static final String isMoney = "isMoney";
	public static final String setMinDate = "setMinDate";
	public static final String VerifyWarehousePerm = "VerifyWarehousePerm";//是否验证仓库权限
	public static final String isDetail = "isDetail";	
	public static final String widgetType = "widgetType";	//控件类型
	/**
	 * In FormEditText, 2 and 3 pick fixed read-only text colours, and the default 1 leaves the
	 * colour unchanged.
	 */
	public static final String valuecolor = "valuecolor";
	/**
	 * In FormEditText, 2 turns the label white.
	 */
	public static final String labelcolor = "labelcolor";
	/**
	 * When false, FormEditText starts in read-only mode.
	 */
	public static final String isEdit = "isEdit";
	public static final String isMoneyRound = "isMoneyRound";
	public static final String isInputMoney = "isInputMoney";
	public static final String add_action = "add_action";
	public static final String list_action = "list_action";
	public static final String select_index = "select_index";
	public static final String has_add = "has_add";
	public static final String hString = "hString";
	public static final String viewType = "viewType";
	public static final String hasLine = "hasLine";

}
