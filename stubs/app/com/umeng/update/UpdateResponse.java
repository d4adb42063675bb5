// Stand-in for the Umeng update SDK (no registry serves it): update details; no caller reads any.
package com.umeng.update;

public class UpdateResponse
{
}
