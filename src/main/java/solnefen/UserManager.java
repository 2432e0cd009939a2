/*
 * Keeps one process-wide current user in a static field and offers lazy singleton access plus
 * null-safe getters over it. Each getter returns an empty string when there is no user or when the
 * field is null or blank. A static helper orders a user list by login time, newest first, and
 * drops repeated references.
 */
package solnefen;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.model2.UserInfo;

public class UserManager {

	public static UserManager instance = null;
	/**
	 * Static, so every caller shares one user; it stays null until getInstance finds a non-null
	 * session user.
	 */
	public static UserInfo currentUser;

	/**
	 * Each call first copies PayConfig.currentUser into currentUser when that is non-null, so a
	 * later session user replaces the earlier one. A null session item leaves the previous user in
	 * place. The instance is created lazily and without locking, and the context is not used.
	 */
	public static UserManager getInstance(Context mcontext) {
		UserInfo currentItem = PayConfig.currentUser;
		if (currentItem != null) {
			currentUser = currentItem;
		}
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/**
	 * 账户密码是否被修改过
	 */
	public boolean isPasswordModified() {
		if (currentUser != null) {
			return currentUser.isModify_password();
		} else {
			return false;
		}
	}

	public String getPassword() {
		// Blank means empty after trim, so a password of three spaces is also reported as "".
		if (currentUser != null && currentUser.getPass() != null && !currentUser.getPass().trim().equals("")) {
			return currentUser.getPass();
		} else {
			return "";
		}
	}

	public String getLoginType() {
		if (currentUser != null && currentUser.getLoginType() != null && !currentUser.getLoginType().trim().equals("")) {
			return currentUser.getLoginType();
		} else {
			return "";
		}
	}

	public String getUserName() {
		if (currentUser != null && currentUser.getName() != null && !currentUser.getName().trim().equals("")) {
			return currentUser.getName();
		} else {
			return "";
		}
	}
	public String getPhone() {
		if (currentUser != null && currentUser.getPhone() != null && !currentUser.getPhone().trim().equals("")) {
			return currentUser.getPhone();
		} else {
			return "";
		}
	}

	public static List<UserInfo> sortByLoginTime(List<UserInfo> list) {
		List tempList = new ArrayList<UserInfo>();
		// A null list or a one-element list comes back as the same object; an empty list falls
		// through to the final return unchanged.
		if (list == null || list.size() == 1) {
			return list;
		} else if (list != null && list.size() > 1) {
			// 按照时间倒叙排序
			int y = list.size();
			// Bubble sort in place on the caller's list: remove(j) followed by add(j + 1, temp)
			// swaps two neighbours. Only a strictly smaller time moves, so equal times keep their
			// order; login times 3, 7, 5 end as 7, 5, 3.
			for (int i = 0; i < y - 1; i++) {
				for (int j = 0; j < y - i - 1; j++) {
					Long logintime1 = Long.valueOf(list.get(j).getLoginTime());
					Long logintime2 = Long.valueOf(list.get(j + 1).getLoginTime());
					if (logintime1 < logintime2) {
						UserInfo temp = list.get(j);
						list.remove(j);
						list.add(j + 1, temp);
					}
				}
			}
			// 去重
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					// Duplicates are matched by reference, not by equals. Later copies of the same
					// object are removed from the input list, and each survivor is added to the
					// result once, when i meets itself.
					if (list.get(i) == list.get(j)) {
						if (i != j) {
							list.remove(j);
							j--;
						} else {
							tempList.add(list.get(i));
						}
					}
				}
			}
			return tempList;
		}
		return list;
	}

}
