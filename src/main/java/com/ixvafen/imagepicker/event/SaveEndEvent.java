/*
 * Data-free EventBus event; receiving it makes ImageEditActivity close its progress dialog and
 * finish.
 */
package com.ixvafen.imagepicker.event;

public class SaveEndEvent {
}
