// Stand-in for Umeng update's UpdateResponse: describes an available update. The stand-in service
// never finds one, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
