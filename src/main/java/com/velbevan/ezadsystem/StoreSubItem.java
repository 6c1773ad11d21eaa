package com.velbevan.ezadsystem;

/**
 * One app of a store page: install_url is called once the app pid is installed.
 */
class StoreSubItem {
	String sid = "", pid = "", install_url = "";
	long reg_date;
}
