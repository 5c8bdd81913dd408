/*
 * Declares five support division constants with no fields or behaviour.
 */
package business;

public enum SupportDivision {
    FirstLine,
    ITDepartment,
    LawDepartment,
    Accounting,
    MarketingDepartment
}
