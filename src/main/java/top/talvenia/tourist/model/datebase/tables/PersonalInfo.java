/*
 * ORMLite table class for a user profile, keyed by phone number. The other fields are name, age,
 * email, sex, avatar, score and birth date, all strings except score, which is a float. Every
 * field has a plain getter and setter.
 */
package top.talvenia.tourist.model.datebase.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 个人信息，以手机号为主键
 */
@DatabaseTable
public class PersonalInfo {

	/**
	 * Primary key, so the table holds one row per phone number; it must be set before an ORMLite
	 * create or update can find the row.
	 */
	@DatabaseField(id = true)
	private String phone;
	@DatabaseField
	private String name;
	/**
	 * age and birthDate are stored separately as strings, and nothing in this class keeps them in
	 * step.
	 */
	@DatabaseField
	private String age;
	@DatabaseField
	private String email;
	/**
	 * "1"为男，其他为女
	 */
	@DatabaseField
	private String sex;
	@DatabaseField
	private String userAvater;
	/**
	 * The only numeric column; it defaults to 0 until it is set.
	 */
	@DatabaseField
	private float score;
	@DatabaseField
	private String birthDate;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserAvater() {
		return userAvater;
	}

	public void setUserAvater(String userAvater) {
		this.userAvater = userAvater;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

}
