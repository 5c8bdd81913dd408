/*
 * Holds the name, subject and date of a support request, with getters, setters and a readable
 * toString. Every read and write of the date passes through DateUtil.copy, including the read
 * toString makes through getDate.
 */
package business;

import java.util.Date;

import galmetro.workflow.core.util.DateUtil;

public class SupportRequest {
    private String name;
    private String subject;
    private Date date;

    public SupportRequest(String name, String subject, Date date) {
        this.name = name;
        this.subject = subject;
        this.date = DateUtil.copy(date);
    }

    public Date getDate() {
        return DateUtil.copy(date);
    }

    public void setDate(Date date) {
        this.date = DateUtil.copy(date);
    }

    public String getName() {
        return this.name;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Leaves all three fields null until the setters run.
     */
    public SupportRequest() {
    }

    @Override
    public String toString() {
        return "SupportRequest(name=" + getName() + ", subject=" + getSubject() + ", date=" + getDate() + ")";
    }
}
