/*
 * Six fitness grades, ordered from VeryPoor up to Superior.
 */
package ixsanex.app.base.model.enummodel;

public enum FitnessLevel
{
    VeryPoor,
    Poor,
    Fair,
    Good,
    Excellent,
    Superior
}
