package app.session;

import com.dranotia.skitracker.enums.Gender;
import com.dranotia.skitracker.enums.SkillLevel;

import java.util.Date;

public class SessionDraft {
    private String profileImagePath;
    private String nickname;
    private String email;
    private String firstName;
    private String lastName;
    private String city;
    private String state;
    private Gender gender;
    private SkillLevel skillLevel;
    private int age;
    private Date birthday;
    private float height;
    private float weight;

    public SessionDraft() {
        gender = Gender.NOT_CHOSEN;
        skillLevel = SkillLevel.NOT_CHOSEN;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public SessionDraft(String profileImagePath, String nickname, String email, String firstName,
                        String lastName, String city, String state, Gender gender,
                        Date birthday, float height, float weight) {
        this.profileImagePath = profileImagePath;
        this.nickname = nickname;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.city = city;
        this.state = state;
        this.gender = gender;
        this.birthday = birthday;
        this.height = height;
        this.weight = weight;
    }

    public int getAge() {
        return age;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public Gender getGender() {
        return gender;
    }

    public float getHeight() {
        return height;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public SkillLevel getSkillLevel() {
        return skillLevel;
    }

    public String getState() {
        return state;
    }

    public float getWeight() {
        return weight;
    }

    public boolean isEmpty() {
        return isBlank(profileImagePath)
                && isBlank(nickname)
                && isBlank(email)
                && isBlank(firstName)
                && isBlank(lastName)
                && isBlank(city)
                && isBlank(state)
                && isBlank(country)
                && gender == Gender.NOT_CHOSEN
                && birthday == null
                && height <= 0f
                && weight <= 0f
                && (skillLevel == null || skillLevel == SkillLevel.NOT_CHOSEN)
                && age <= 0;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSkillLevel(SkillLevel skillLevel) {
        this.skillLevel = skillLevel;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfileImagePath(String profileImagePath) {
        this.profileImagePath = profileImagePath;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    private String country;
}
