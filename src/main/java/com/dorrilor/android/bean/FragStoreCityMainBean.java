/*
 * Holds a current city and a list of service cities, both of the inner FragStoreCityBean type,
 * which carries a city, a disabled flag, a name and a sort value as strings.
 */
package com.dorrilor.android.bean;

import java.io.Serializable;
import java.util.List;

public class FragStoreCityMainBean implements Serializable {
	/**
	 * current_city is a separate object from the entries in service_city; nothing here checks that
	 * it appears in that list.
	 */
	private FragStoreCityBean current_city;
	private List<FragStoreCityBean> service_city;

	public FragStoreCityBean getCurrent_city() {
		return current_city;
	}

	public List<FragStoreCityBean> getService_city() {
		return service_city;
	}

	public void setCurrent_city(FragStoreCityBean current_city) {
		this.current_city = current_city;
	}

	public void setService_city(List<FragStoreCityBean> service_city) {
		this.service_city = service_city;
	}

	@Override
	public String toString() {
		return "FragStoreCityMainBean{" + "current_city=" + current_city
				+ ", service_city=" + service_city + '}';
	}

	/**
	 * Non-static inner class, so each instance references an enclosing FragStoreCityMainBean, and
	 * serializing it writes that bean too.
	 */
	public class FragStoreCityBean implements Serializable {
		private  String city;
		/**
		 * is_disable and sort are strings; compared as text, "10" sorts before "9", so numeric
		 * ordering needs a parse first.
		 */
		private  String is_disable;
		private  String name;
		private  String sort;

		public String getCity() {
			return city;
		}

		public String getIs_disable() {
			return is_disable;
		}

		public String getName() {
			return name;
		}

		public String getSort() {
			return sort;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setIs_disable(String is_disable) {
			this.is_disable = is_disable;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setSort(String sort) {
			this.sort = sort;
		}

		@Override
		public String toString() {
			return "FragStoreCityBean{" + "city='" + city + '\''
					+ ", is_disable='" + is_disable + '\'' + ", name='" + name
					+ '\'' + ", sort='" + sort + '\'' + '}';
		}
	}

}
