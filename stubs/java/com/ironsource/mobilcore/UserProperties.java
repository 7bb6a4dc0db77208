// Stand-in for the ironSource MobileCore ad SDK: the user's targeting properties.
package com.ironsource.mobilcore;

public class UserProperties {
    public enum Gender {
        FEMALE
    }

    public enum AgeRange {
        _18_24
    }

    Gender gender;
    AgeRange ageRange;

    public UserProperties setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public UserProperties setAgeRange(AgeRange ageRange) {
        this.ageRange = ageRange;
        return this;
    }
}
