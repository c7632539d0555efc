/*
 * Carries one list of DiceGameDTO games and one list of EventDTO entries, together with a set of
 * account-level values: Boolean flags, Long counts and several strings. The class only stores and
 * returns values and performs no conversion or validation. Eight of its Boolean setters (adFree,
 * bunnyDice, heartsDice, peaceDice, premium, skullDice, stats, unlimited) map null to false. The
 * other Boolean setters store null unchanged, and any field whose setter never ran stays null.
 */
package com.zalvito.fenrevo.dto.dice;

import com.zalvito.fenrevo.dto.EventDTO;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure, and
 * adding or removing a field changes it. Serializing an instance also serializes both lists and
 * their elements.
 */
public class DiceGameListDTO implements Serializable {

    private Boolean adFree;
    private Boolean beerDice;
    private Boolean blackDragonDice;
    private Boolean blackWidowDice;
    private Long    bonusRolls;
    private Boolean bunnyDice;
    private Boolean catDice;
    private Boolean clownDice;
    private String  country;
    private Boolean dogDice;
    /**
     * Version values are kept as strings, and nothing here parses or compares them.
     */
    private String  droidVersionRated;
    private List<EventDTO> events;
    /**
     * Game counts arrive as strings rather than numbers, so callers must parse them before doing
     * arithmetic.
     */
    private String  gamesLost;
    private String  gamesWon;
    private Boolean heartsDice;
    private Long    newLevel;
    private Boolean newReferral;
    private Boolean peaceDice;
    private Boolean premium;
    /**
     * Stored as a String, unlike DiceGameDTO's theirRankingNumber, which is a double.
     */
    private String  rankingNumber;
    private Long referralCount;
    private String shortMessage;
    private Boolean skullDice;
    private Boolean stats;
    private Long tjGoldAdded;
    private Boolean unlimited;
    private String  unlimitedGoldDate;
    private String  url;

    /**
     * Each element is a full DiceGameDTO whose toContentValues() can turn it into a row of the
     * game table.
     */
    private List<DiceGameDTO> userGames;

    private String  version;
    private String  versionRated;
    private Boolean wineDice;

    /**
     * Returns null if setAdFree was never called. After any setAdFree call, including
     * setAdFree(null), it returns true or false.
     */
    public Boolean getAdFree() {
        return adFree;
    }

    public Boolean getBeerDice() {
        return beerDice;
    }

    public Boolean getBlackDragonDice() {
        return blackDragonDice;
    }

    public Boolean getBlackWidowDice() {
        return blackWidowDice;
    }

    public Long getBonusRolls() {
        return bonusRolls;
    }

    public Boolean getBunnyDice() {
        return bunnyDice;
    }

    public Boolean getCatDice() {
        return catDice;
    }

    public Boolean getClownDice() {
        return clownDice;
    }

    public String getCountry() {
        return country;
    }

    public Boolean getDogDice() {
        return dogDice;
    }

    public String getDroidVersionRated() {
        return droidVersionRated;
    }

    /**
     * Returns the same list reference that setEvents stored, not a copy.
     */
    public List<EventDTO> getEvents() {
        return events;
    }

    public String getGamesLost() {
        return gamesLost;
    }

    public String getGamesWon() {
        return gamesWon;
    }

    public Boolean getHeartsDice() {
        return heartsDice;
    }

    public Long getNewLevel() {
        return newLevel;
    }

    public Boolean getNewReferral() {
        return newReferral;
    }

    public Boolean getPeaceDice() {
        return peaceDice;
    }

    public Boolean getPremium() {
        return premium;
    }

    public String getRankingNumber() {
        return rankingNumber;
    }

    public Long getReferralCount() {
        return referralCount;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public Boolean getSkullDice() {
        return skullDice;
    }

    public Boolean getStats() {
        return stats;
    }

    public Long getTjGoldAdded() {
        return tjGoldAdded;
    }

    public Boolean getUnlimited() {
        return unlimited;
    }

    public String getUnlimitedGoldDate() {
        return unlimitedGoldDate;
    }

    public String getUrl() {
        return url;
    }

    public List<DiceGameDTO> getUserGames() {
        return userGames;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionRated() {
        return versionRated;
    }

    public Boolean getWineDice() {
        return wineDice;
    }

    /**
     * Null becomes false, so setAdFree(null) makes getAdFree() return Boolean.FALSE instead of
     * null.
     */
    public void setAdFree(Boolean adFree) {
        if (adFree == null) {
            this.adFree = false;
        } else {
            this.adFree = adFree;
        }
    }

    /**
     * Unlike setBunnyDice or setPremium, this setter keeps null, so getBeerDice() may still return
     * null.
     */
    public void setBeerDice(Boolean beerDice) {
        this.beerDice = beerDice;
    }

    public void setBlackDragonDice(Boolean blackDragonDice) {
        this.blackDragonDice = blackDragonDice;
    }

    public void setBlackWidowDice(Boolean blackWidowDice) {
        this.blackWidowDice = blackWidowDice;
    }

    /**
     * Stored as given, including null. There is no zero default here, unlike the bonus-roll
     * setters in DiceGameDTO.
     */
    public void setBonusRolls(Long bonusRolls) {
        this.bonusRolls = bonusRolls;
    }

    public void setBunnyDice(Boolean bunnyDice) {
        if (bunnyDice == null) {
            this.bunnyDice = false;
        } else {
            this.bunnyDice = bunnyDice;
        }
    }

    public void setCatDice(Boolean catDice) {
        this.catDice = catDice;
    }

    public void setClownDice(Boolean clownDice) {
        this.clownDice = clownDice;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDogDice(Boolean dogDice) {
        this.dogDice = dogDice;
    }

    public void setDroidVersionRated(String droidVersionRated) {
        this.droidVersionRated = droidVersionRated;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getEvents().
     */
    public void setEvents(List<EventDTO> events) {
        this.events = events;
    }

    public void setGamesLost(String gamesLost) {
        this.gamesLost = gamesLost;
    }

    public void setGamesWon(String gamesWon) {
        this.gamesWon = gamesWon;
    }

    public void setHeartsDice(Boolean heartsDice) {
        if (heartsDice == null) {
            this.heartsDice = false;
        } else {
            this.heartsDice = heartsDice;
        }
    }

    public void setNewLevel(Long newLevel) {
        this.newLevel = newLevel;
    }

    /**
     * Keeps null, so getNewReferral() can be null even after this call.
     */
    public void setNewReferral(Boolean newReferral) {
        this.newReferral = newReferral;
    }

    public void setPeaceDice(Boolean peaceDice) {
        if (peaceDice == null) {
            this.peaceDice = false;
        } else {
            this.peaceDice = peaceDice;
        }
    }

    public void setPremium(Boolean premium) {
        if (premium == null) {
            this.premium = false;
        } else {
            this.premium = premium;
        }
    }

    public void setRankingNumber(String rankingNumber) {
        this.rankingNumber = rankingNumber;
    }

    public void setReferralCount(Long referralCount) {
        this.referralCount = referralCount;
    }

    public void setShortMessage(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    public void setSkullDice(Boolean skullDice) {
        if (skullDice == null) {
            this.skullDice = false;
        } else {
            this.skullDice = skullDice;
        }
    }

    public void setStats(Boolean stats) {
        if (stats == null) {
            this.stats = false;
        } else {
            this.stats = stats;
        }
    }

    public void setTjGoldAdded(Long tjGoldAdded) {
        this.tjGoldAdded = tjGoldAdded;
    }

    /**
     * Null becomes false, like the other seven normalising Boolean setters.
     */
    public void setUnlimited(Boolean unlimited) {
        if (unlimited == null) {
            this.unlimited = false;
        } else {
            this.unlimited = unlimited;
        }
    }

    public void setUnlimitedGoldDate(String unlimitedGoldDate) {
        this.unlimitedGoldDate = unlimitedGoldDate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Stores the list reference directly. Null or an empty list are accepted, and getUserGames()
     * returns exactly what was passed.
     */
    public void setUserGames(List<DiceGameDTO> userGames) {
        this.userGames = userGames;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionRated(String versionRated) {
        this.versionRated = versionRated;
    }

    /**
     * Keeps null, so getWineDice() may return null.
     */
    public void setWineDice(Boolean wineDice) {
        this.wineDice = wineDice;
    }
}
