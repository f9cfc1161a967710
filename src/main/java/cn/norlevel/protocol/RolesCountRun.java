package cn.norlevel.protocol;

/**
 * 角色总数; only the item type is used, as the rosecount list of Location_AllRun.
 */
public class RolesCountRun {

	public static class RolesCountItem {
		private String rolesId;
		private int count;

		public String getRolesId() {
			return rolesId;
		}

		public void setRolesId(String rolesId) {
			this.rolesId = rolesId;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
