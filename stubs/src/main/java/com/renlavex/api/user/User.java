/* Stand-in of the LIMS server API (stubs/): a logged-in user and its group. */
package com.renlavex.api.user;

public class User {

	private final UserGroup userGroup;

	/**
	 * @param groupName the user's group, or null for a user in none
	 */
	public User(String groupName) {
		this.userGroup = groupName == null ? null : new UserGroup(groupName);
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public static class UserGroup {
		private final String groupName;

		UserGroup(String groupName) {
			this.groupName = groupName;
		}

		public String getGroupName() {
			return groupName;
		}
	}
}
