package su.obvaza.widgets;

/**
* Интерфейс для осуществения передачи сущности 
* в отображаемые виджеты
*/
public interface IInputChanged {
    /**
     * Called with the new entity each time it changes.
     */
    void setInput(Object input);
}
