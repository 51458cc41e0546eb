/**
 * Plain record of an agent's command, grid column and row, size and drag flag.
 */
public final class AgentEntity {
    public Command command;
    public int col;
    public int row;
    public int sizeX;
    public int sizeY;
    public boolean dragged;
}
